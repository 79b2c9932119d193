/*
 * Static facade over FacebookEntry and FacebookLoginUi that covers SDK setup, the various login
 * entry points, sign-out, role reporting and a few persisted user values. appInit reads the app id
 * from a string resource before starting the SDK. sdkInit must run before any login call, because
 * it fills the static callback fields that every login method hands to the shared login UI. Each
 * login method records its purpose in mLoginType and then shows the same UI. Lifecycle hooks
 * forward to the FacebookEntry instance, while Application-level hooks catch and print exceptions.
 */
package com.android.inf.ref.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.Toast;

import com.brivador.CommonInfo;
import com.brivador.CommonUtil;
import com.brivador.FacebookEntry;
import com.brivador.FacebookLoginUi;
import com.brivador.Logger;
import com.brivador.ResourceUtils;
import com.brivador.inf.LoginCallback;

public class FBEntry {
    private static final String TAG = FBEntry.class.getSimpleName();

    public static final String LOGIN_SDK_TYPE = "facebook";

    public static int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_LANDSCAPE = 2;
    public static int SCREEN_ORIENTATION_SENSOR = 3;

    /**
     * Shared orientation value, initially SCREEN_ORIENTATION_LANDSCAPE (2) and not reassigned in
     * this class.
     */
    public static int mOrientation = SCREEN_ORIENTATION_LANDSCAPE;

    // account
    public static String mAppid;
    public static String mToken;
    public static String mUserid;
    public static String mEmail;

    /**
     * Apart from INIT (0), these are distinct bit values (1, 4, 8, 16, 32), but every login method
     * here assigns one outright, so mLoginType holds a single value rather than a combination.
     */
    public static int LOGIN_TYPE_INIT = 0;
    public static int LOGIN_TYPE_CUS = 1;
    public static int LOGIN_TYPE_PAY = 4;
    public static int LOGIN_TYPE_BND = 8;
    public static int LOGIN_TYPE_GAME = 16;
    public static int LOGIN_TYPE_FOCUS = 32;

    public static int mLoginType = LOGIN_TYPE_INIT;

    /**
     * Static callbacks filled by sdkInit and exitGame; they stay null until those methods run.
     */
    public static LoginCallback mLoginCallback;
    public static LogoutCallback mLogoutCallback;
    public static SdkInitCallback mSdkInitCallback;
    public static ExitCallback mExitCallback;
    /**
     * -1 means no age has been set in this process; only setAge changes it.
     */
    public static int mAge = -1;
    /**
     * sdk初始化(application)
     */
    public static void appInit(Application application) {
        Logger.trace();
        try {
            // Looks up the string resource id by name at run time and then resolves the text
            // through CommonUtil. A separate try lets SDK init below still run if the lookup
            // fails, which leaves mAppid null.
            mAppid = CommonUtil.nullToEmpty(application.getString(ResourceUtils.getStringId(application, "facebook_app_id")));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FacebookEntry.initSdkDirect(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk注册(application)
     */
    public static void appReg(Application application) {
        Logger.trace();
        try {
            FacebookEntry.initSdkQuietly(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void killApp(Activity activity) {
        getInstance(activity).onUserLeaveHint(activity);
    }

    public static void attachBaseContext(Application application, Context base){
        try{
            FacebookEntry.attachBaseContext(application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk初始化
     */
    public static void sdkInit(Activity activity, LoginCallback lcb, LogoutCallback logcb) {
        // Delegates with a null SdkInitCallback, so callers of this overload register no
        // init-result callback.
        sdkInit(activity, null, lcb, logcb);
    }

    /**
     * sdk初始化
     */
    public static void sdkInit(Activity activity, SdkInitCallback sinitcb, LoginCallback lcb, LogoutCallback logcb) {
        // All three callbacks are stored before init is called, so they are in place while init
        // runs; a later call overwrites all of them, including with null.
        mLoginCallback = lcb;
        mSdkInitCallback = sinitcb;
        mLogoutCallback = logcb;
        FacebookEntry.getInstance(activity).init(activity);
    }

    public static void loginCus(Activity activity) {
        // Every login variant follows this pattern: set mLoginType, then give the shared
        // FacebookLoginUi the current mLoginCallback, which is null if sdkInit has not run, and
        // show it.
        mLoginType = LOGIN_TYPE_CUS;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static void loginForPay(Activity activity) {
        mLoginType = LOGIN_TYPE_PAY;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static void loginForBnd(Activity activity) {
        mLoginType = LOGIN_TYPE_BND;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static void loginForGame(Activity activity) {
        mLoginType = LOGIN_TYPE_GAME;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static void loginForFocus(Activity activity) {
        mLoginType = LOGIN_TYPE_FOCUS;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static void login(Activity activity) {
        // Plain login resets mLoginType to LOGIN_TYPE_INIT (0), so a purpose left over from an
        // earlier loginForX call does not carry over.
        mLoginType = LOGIN_TYPE_INIT;
        FacebookLoginUi loginUi = FacebookLoginUi.getInstance(activity);
        loginUi.setLoginCallback(mLoginCallback);
        loginUi.showLoginDialog();
    }

    public static FacebookEntry getInstance(Activity activity){
        return FacebookEntry.getInstance(activity);
    }

    public static void onStart(Activity activity) {
        FacebookEntry.getInstance(activity).onStart(activity);
    }

    public static void onResume(Activity activity) {
        FacebookEntry.getInstance(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        FacebookEntry.getInstance(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        FacebookEntry.getInstance(activity).onStop(activity);
    }

    public static void onRestart(Activity activity) {
        FacebookEntry.getInstance(activity).onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        FacebookEntry.getInstance(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        FacebookEntry.getInstance(activity).onNewIntent(activity, intent);
    }

    public static void onTerminate(Application application) {
        try {
            FacebookEntry.onTerminate(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FacebookEntry.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                 int[] grantResults) {
        FacebookEntry.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Always returns 0, whatever the SDK state.
     */
    public static int getInitStatus() {
        return 0;
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        try {
            FacebookEntry.onConfigurationChanged(application, newConfig);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置当前的状态，回收内存。
    public static void onTrimMemory(int level) {
        // The trim level is forwarded unchanged to FacebookEntry.onTrimMemory; this call and
        // onLowMemory's are not wrapped in try/catch.
        FacebookEntry.onTrimMemory(level);
    }

    public static void onLowMemory() {
        FacebookEntry.onLowMemory();
    }

    public static void sPayEntry(Handler handler, Activity activity, String sp_orderid,
                                 String prod_desc, String price, String desc, String url, String cpOrder)
    {
    }

    /**
     * Ignores its arguments and returns a fixed code string.
     */
    public static String locPay(Activity activity, Handler handler, String sp_orderid,
                                String prod_desc, String price, String desc, String url)
    {
        return "200008";
    }

    public static void realAuth(Activity activity) {
        // Without a callback registered through setRealAuthCallback, the method logs an error,
        // shows a short toast to the user and returns.
        if (mQueryRealAuthCb == null) {
            Logger.log("ERROR: realAuth mQueryRealAuthCb null");
            Toast.makeText(activity, "未设置实名认证参数", Toast.LENGTH_SHORT).show();
            return;
        }

    }
    /**
     * Status constants for real-name checks: -100, -1 and 0; mRealAuthIdx starts at 0.
     */
    public static final int REAL_AUTH_STATUS_ERR = -100;
    public static final int REAL_AUTH_STATUS_NO = -1;
    public static final int REAL_AUTH_STATUS_INIT = 0;
    public static int mRealAuthIdx = 0;

    public static QueryRealAuthCb mQueryRealAuthCb;
    public interface QueryRealAuthCb {
        void onSuccess(int isRealAuth);
        void onFail(String errorMessage);
    }

    public interface LogoutCallback {
        void onLogout();
    }
    public interface SdkInitCallback {
        void success();
        void fail();
    }
    public interface ExitCallback {
        void exit();
    }

    public static void signOut(Activity activity) {
        // Sign-out goes through the login UI singleton and does not clear mLoginType or the stored
        // callbacks.
        FacebookLoginUi.getInstance(activity).logOutFacebook();
    }

    public static void setRealAuthCallback(QueryRealAuthCb cb) {
        mQueryRealAuthCb = cb;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
    }

    public static void onAttachedToWindow(Activity activity) {
        getInstance(activity).onPostCreate(activity);
    }

    public static void uploadUserInfoByApp(Activity activity, String info) {
        // The caller's info string is passed unchanged to the login UI's reportRoleInfo.
        FacebookLoginUi.getInstance(activity).reportRoleInfo(info);
    }

    public static void setSdkUid(Context context, String uid) {
        // Persisted through CommonInfo under the key "sdkUidFb"; there is no getter for it in this
        // class.
        CommonInfo.putValue(context, "sdkUidFb", uid);
    }

    public static void setAge(Context context, int age) {
        mAge = age;
        // Keeps the age in memory and persists it as a string, so an age of 18 is stored as "18"
        // under "sdkAge".
        CommonInfo.putValue(context, "sdkAge", mAge+"");
    }

    public static int getAge(Context context) {
        // Reads back the age that setAge persisted, so it survives a restart; -1 if none was set.
        String saved = CommonInfo.getInstance(context).params.get("sdkAge");
        return saved == null ? mAge : CommonUtil.parseInt(saved);
    }

    public static int exitGame(Activity activity, ExitCallback cb) {
        // Only stores the callback; nothing here invokes it, and the method always returns 0.
        mExitCallback = cb;
        return 0;
    }
}
