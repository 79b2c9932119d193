/*
 * Static facade that routes application and activity lifecycle events to DevToDevEntry and hands
 * incoming push messages to DevToDevPushManager for display. The Application-level hooks call
 * static DevToDevEntry methods inside try/catch blocks that print and drop any exception. The
 * activity hooks look up DevToDevEntry.getInstance(activity) on each call without catching, so
 * their failures reach the caller. Unlike the other entry classes, sdkInit takes no callback and
 * keeps no state; the only shared field is mOrientation.
 */
package com.android.inf.ref.dev;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.devtodev.push.DevToDevPushManager;
import com.brivador.DevToDevEntry;
import com.brivador.Logger;
import com.google.firebase.messaging.RemoteMessage;

public class DEVEntry {
    private static final String TAG = DEVEntry.class.getSimpleName();

    public static final String LOGIN_SDK_TYPE = "dev";

    public static int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_LANDSCAPE = 2;
    public static int SCREEN_ORIENTATION_SENSOR = 3;

    /**
     * Starts at SCREEN_ORIENTATION_LANDSCAPE (2); nothing in this class reassigns it.
     */
    public static int mOrientation = SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * sdk初始化(application)
     */
    public static void appInit(Application application) {
        Logger.trace();
        try {
            // Exceptions are printed and dropped, so a failed SDK setup does not abort Application
            // creation.
            DevToDevEntry.initSdkDirect(application);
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
            // Registration uses the same catch-and-print handling, so it can run even if
            // initSdkDirect failed earlier.
            DevToDevEntry.initSdkQuietly(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the instance's onUserLeaveHint; it does not finish the activity or stop the
     * process here.
     */
    public static void killApp(Activity activity) {
        getInstance(activity).onUserLeaveHint(activity);
    }

    public static void attachBaseContext(Application application, Context base){
        try{
            DevToDevEntry.attachBaseContext(application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk初始化
     */
    public static void sdkInit(Activity activity) {
        // Nothing is stored first; this is a direct call to the instance's init for the given
        // activity, and any exception from it propagates.
        DevToDevEntry.getInstance(activity).init(activity);
    }

    /**
     * Thin accessor; the lifecycle wrappers below call DevToDevEntry.getInstance directly and
     * obtain the instance the same way.
     */
    public static DevToDevEntry getInstance(Activity activity){
        return DevToDevEntry.getInstance(activity);
    }

    public static void onStart(Activity activity) {
        DevToDevEntry.getInstance(activity).onStart(activity);
    }

    public static void onResume(Activity activity) {
        DevToDevEntry.getInstance(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        DevToDevEntry.getInstance(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        DevToDevEntry.getInstance(activity).onStop(activity);
    }

    public static void onRestart(Activity activity) {
        DevToDevEntry.getInstance(activity).onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        DevToDevEntry.getInstance(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        DevToDevEntry.getInstance(activity).onNewIntent(activity, intent);
    }

    public static void onTerminate(Application application) {
        try {
            DevToDevEntry.onTerminate(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DevToDevEntry.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                 int[] grantResults) {
        DevToDevEntry.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Always 0, regardless of what initialization has happened.
     */
    public static int getInitStatus() {
        return 0;
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        try {
            DevToDevEntry.onConfigurationChanged(application, newConfig);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置当前的状态，回收内存。
    public static void onTrimMemory(int level) {
        // The trim level is passed straight to DevToDevEntry.onTrimMemory, and onLowMemory below
        // calls DevToDevEntry.onLowMemory; neither call has the try/catch used by the other
        // Application-level hooks.
        DevToDevEntry.onTrimMemory(level);
    }

    public static void onLowMemory() {
        DevToDevEntry.onLowMemory();
    }

    public static void sPayEntry(Handler handler, Activity activity, String sp_orderid,
                                 String prod_desc, String price, String desc, String url, String cpOrder)
    {

    }

    /**
     * Returns the same fixed code string on every call and uses none of its arguments; sPayEntry
     * above likewise does nothing with its inputs.
     */
    public static String locPay(Activity activity, Handler handler, String sp_orderid,
                                String prod_desc, String price, String desc, String url)
    {
        return "200008";
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
    }

    public static void onAttachedToWindow(Activity activity) {
        // The window-attached event is delivered to the instance as onPostCreate.
        getInstance(activity).onPostCreate(activity);
    }

    /**
     * Takes the Firebase RemoteMessage as received and asks DevToDevPushManager to show it as a
     * notification; any exception is printed and dropped, so a malformed message does not crash
     * the receiving service.
     */
    public static void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        try {
            DevToDevPushManager.displayPushNotification(context, remoteMessage);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
