/* Stand-in for Google Sign-In's sign-in screen: its start intent carries the local account it signs in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class SignInActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
}
