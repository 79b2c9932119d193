/*
 * Keeps the push token for the attribution side.
 */
package com.android.inf.ref.kcv;

import com.brivador.Logger;

public class KCVEntry {
    public static String mPushToken = "";

    public static void onNewToken(String token) {
        Logger.log("push token", token);
        mPushToken = token;
    }
}
