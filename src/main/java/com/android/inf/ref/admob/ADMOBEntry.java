/*
 * Static facade that forwards application and activity lifecycle events to AdMobEntry, so host
 * code can drive the ad SDK through plain static calls. The Application-level hooks (appInit,
 * appReg, attachBaseContext, onTerminate, onConfigurationChanged) call static AdMobEntry methods
 * and print and swallow any exception. The activity hooks fetch AdMobEntry.getInstance(activity)
 * on every call and let exceptions reach the caller. sdkInit stores the caller's SdkCallback in a
 * shared static field and then starts the instance's init. The payment and permission methods
 * accept their arguments but pass nothing on.
 */
package com.android.inf.ref.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.brivador.AdMobEntry;
import com.brivador.Logger;

public class ADMOBEntry {
    private static final String TAG = ADMOBEntry.class.getSimpleName();

    public static final String LOGIN_SDK_TYPE = "admob";

    public static int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_LANDSCAPE = 2;
    public static int SCREEN_ORIENTATION_SENSOR = 3;

    /**
     * Shared by all callers; it starts at SCREEN_ORIENTATION_LANDSCAPE (2) and no method in this
     * class changes it.
     */
    public static int mOrientation = SCREEN_ORIENTATION_LANDSCAPE;
    public static String mPublicKey;

    public static SdkCallback mSdkCallback;

    /**
     * sdk初始化(application)
     */
    public static void appInit(Application application) {
        Logger.trace();
        mPublicKey = "";
        try {
            // A failure here is printed and ignored, so Application startup continues even when
            // the SDK cannot initialize.
            AdMobEntry.initSdkDirect(application);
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
            // Same catch-and-print handling as appInit, so registration errors never stop the
            // Application.
            AdMobEntry.initSdkQuietly(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the instance's onUserLeaveHint; nothing in this method ends the process itself.
     */
    public static void killApp(Activity activity) {
        getInstance(activity).onUserLeaveHint(activity);
    }

    public static void attachBaseContext(Application application, Context base){
        try{
            AdMobEntry.attachBaseContext(application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk初始化
     */
    public static void sdkInit(Activity activity, SdkCallback cb) {
        // The callback is stored before init runs, so it is already in place when init starts;
        // calling sdkInit again replaces the earlier callback.
        mSdkCallback = cb;
        AdMobEntry.getInstance(activity).init(activity);
    }

    /**
     * The lifecycle methods below call AdMobEntry.getInstance directly rather than going through
     * this method, so both paths reach the same accessor.
     */
    public static AdMobEntry getInstance(Activity activity){
        return AdMobEntry.getInstance(activity);
    }

    public static void onStart(Activity activity) {
        AdMobEntry.getInstance(activity).onStart(activity);
    }

    public static void onResume(Activity activity) {
        AdMobEntry.getInstance(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        AdMobEntry.getInstance(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        AdMobEntry.getInstance(activity).onStop(activity);
    }

    public static void onRestart(Activity activity) {
        AdMobEntry.getInstance(activity).onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        AdMobEntry.getInstance(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        AdMobEntry.getInstance(activity).onNewIntent(activity, intent);
    }

    public static void onTerminate(Application application) {
        try {
            AdMobEntry.onTerminate(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AdMobEntry.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                 int[] grantResults) {
        AdMobEntry.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Always returns 0, whether or not appInit or sdkInit has run.
     */
    public static int getInitStatus() {
        return 0;
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        try {
            AdMobEntry.onConfigurationChanged(application, newConfig);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置当前的状态，回收内存。
    public static void onTrimMemory(int level) {
        // Passes the trim level unchanged to AdMobEntry.onTrimMemory; unlike the other
        // Application-level hooks, neither this call nor onLowMemory's is wrapped in try/catch.
        AdMobEntry.onTrimMemory(level);
    }

    public static void onLowMemory() {
        AdMobEntry.onLowMemory();
    }

    public static void sPayEntry(Handler handler, Activity activity, String sp_orderid,
                                 String prod_desc, String price, String desc, String url, String cpOrder)
    {

    }

    /**
     * Ignores every argument and returns the same fixed code string on each call.
     */
    public static String locPay(Activity activity, Handler handler, String sp_orderid,
                                String prod_desc, String price, String desc, String url)
    {
        return "200008";
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
    }

    /**
     * Maps the window-attached event onto the instance's onPostCreate.
     */
    public static void onAttachedToWindow(Activity activity) {
        getInstance(activity).onPostCreate(activity);
    }

    /**
     * Held in mSdkCallback by sdkInit; success carries a user-data string and fail carries
     * nothing.
     */
    public interface SdkCallback {
        void success(String userData);
        void fail();
    }
}
