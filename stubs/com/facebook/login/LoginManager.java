/* Stand-in for the Facebook SDK's LoginManager: signs in one local account (id from the app package, fresh token) through a stand-in sign-in screen. */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logIn " + permissions);
        // Unlike the real SDK, the sign-in screen gets a fixed user id (the package name's hash as
        // an unsigned number) and a random token, not a real account.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_USER_ID, Long.toString(activity.getPackageName().hashCode() & 0xffffffffL))
                .putExtra(FacebookActivity.EXTRA_TOKEN, UUID.randomUUID().toString());
        activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onCompleted(token);
        } else {
            callback.onFailure();
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
