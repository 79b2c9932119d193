/* Stand-in for Google Sign-In's GoogleSignInClient: one local account (id from the app package), with a fresh id token when one was asked for. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String id = Long.toString(activity.getPackageName().hashCode() & 0xffffffffL);
        Intent intent = new Intent(activity, SignInActivity.class).putExtra(SignInActivity.EXTRA_ID, id);
        if (options.email) intent.putExtra(SignInActivity.EXTRA_EMAIL, "player" + id + "@example.com");
        if (options.serverClientId != null) intent.putExtra(SignInActivity.EXTRA_ID_TOKEN, UUID.randomUUID().toString());
        return intent;
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
