/* Stand-in for the Facebook SDK's sign-in screen: its start intent carries the local account it signs in. */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final int REQUEST_CODE = 0xFB00;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
}
