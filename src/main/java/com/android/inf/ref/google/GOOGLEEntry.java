/*
 * Static facade over LoginManager2 and GooglePayProcessor in FBEntry's shape: sdkInit keeps the
 * login callback and sets up in-app billing, login shows LoginManager2's dialog, pay logs in first
 * when no user is signed in, and activity results go to GooglePayProcessor.
 */
package com.android.inf.ref.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivador.CommonInfo;
import com.brivador.CommonUtil;
import com.brivador.GooglePayProcessor;
import com.brivador.LoginManager2;
import com.brivador.inf.LoginCallback;

public class GOOGLEEntry {
    public static final String LOGIN_SDK_TYPE = "google";

    // account
    public static String mUserid;
    public static String mToken;
    public static String mEmail;

    public static int LOGIN_TYPE_INIT = 0;
    public static int LOGIN_TYPE_PAY = 4;
    public static int LOGIN_TYPE_BND = 8;

    public static int mLoginType = LOGIN_TYPE_INIT;

    public static LoginCallback mLoginCallback;

    public static void sdkInit(Activity activity, LoginCallback lcb) {
        mLoginCallback = lcb;
        GooglePayProcessor.getInstance(activity).setupIab(activity);
    }

    public static void login(Activity activity) {
        mLoginType = LOGIN_TYPE_INIT;
        showLogin(activity);
    }

    private static void showLogin(Activity activity) {
        LoginManager2 loginUi = LoginManager2.getInstance(activity);
        loginUi.setCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    /**
     * Without a signed-in user the login runs first, and LoginManager2 pays once it succeeds.
     */
    public static void pay(Activity activity, Handler handler, String orderData, String userId, String payPoint, String price, String extraInfo) {
        GooglePayProcessor processor = GooglePayProcessor.getInstance(activity).init(handler, activity, orderData, userId, payPoint, price, extraInfo);
        if (CommonUtil.isEmpty(mUserid)) {
            mLoginType = LOGIN_TYPE_PAY;
            showLogin(activity);
        } else {
            processor.pay();
        }
    }

    public static void signOut(Activity activity) {
        LoginManager2.getInstance(activity).signOutGoogle();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GooglePayProcessor.getInstance(activity).handleActivityResult(activity, requestCode, resultCode, data);
    }

    public static void setSdkUid(Context context, String uid) {
        CommonInfo.putValue(context, "sdkUidGg", uid);
    }

    public interface ExitCallback {
        void exit();
    }
}
