/* Stand-in for the Facebook SDK's CallbackManager: turns the sign-in screen's result into the registered callback's onSuccess or onCancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        // Any non-OK result or missing extra goes to onCancel in this stub; the Facebook SDK
        // reports login failures through onError instead.
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            if (callback != null) callback.onCancel();
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
