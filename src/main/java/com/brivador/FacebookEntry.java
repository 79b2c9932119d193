/*
 * Holds the Facebook side of the game as a singleton. initSdkDirect loads the "fbentry" module and
 * switches PayInf to custom pay, and init copies FBEntry.mAppid into CommonInfo under "fb_appid".
 * onActivityResult hands activity results to FacebookLoginUi's callbackManager. Errors are
 * printed, and on the activity-result path they are also shown as a toast through handler.
 */
package com.brivador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.inf.ref.facebook.FBEntry;
import com.brivador.inf.PayInf;

public class FacebookEntry {

    public String appId = "";
    private String userName = "";
    private String userEmail = "";
    public String appSecret = "";
    public String token = "";


    /**
     * Updated by init; toasts from handler are shown against it.
     */
    public Activity activity;
    PurchaseBean purchaseBean = new PurchaseBean();
    /**
     * 0 until init sets 2; any value of 1 or more makes later init calls only update activity.
     */
    public int initState = 0;

    /**
     * Bound to the Looper of the thread that creates this object; code 100 carries the toast text
     * in obj, and showToast is its only sender.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if(msg.what == 100) {
                    String msgstr = (String)msg.obj;
                    Toast.makeText(activity, msgstr, Toast.LENGTH_SHORT).show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static FacebookEntry instance;

    private FacebookEntry(Activity context) {
        this.activity = context;
    }

    /**
     * The Activity passed on the first call is kept; later arguments are ignored.
     */
    public static FacebookEntry getInstance(Activity context) {
        if (instance == null) {
            instance = new FacebookEntry(context);
        }
        return instance;
    }

    public static void onLowMemory() {

    }
    public static void onTrimMemory(int level){
        
    }
    public static void initSdk(Application app) {
        ModuleLoader.load("fbentry");
    }
    public static void attachBaseContext(Application app,Context ctx) {
    }
    public static void onConfigurationChanged(Application app,Configuration config){
        
    }
    private void showToast(String msg) {
        handler.sendMessage(handler.obtainMessage(100, msg));
    }

    public static void initSdkQuietly(Application app) {
        try {
            initSdk(app);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onTerminate(Application app) {
        
    }

    /**
     * Unlike initSdkQuietly, this lets exceptions propagate, and the custom-pay switch runs only
     * if initSdk returned normally.
     */
    public static void initSdkDirect(Application app) {
        initSdk(app);
        PayInf.setCustomPay(1);
    }

    public void onActivityResult(final Activity context,int requestCode, int resultCode, Intent data){

        Logger.log();
        try {
            // A null Intent is logged as an empty string, so the login callback below still
            // receives the result.
            Logger.log("requestCode="+requestCode, "resultCode="+resultCode, data != null ? data.toString() : "");
            // Any exception here, including one from FacebookLoginUi, is shown to the user as a
            // toast of its message.
            FacebookLoginUi.getInstance(context).callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }

    }
    public void onRequestPermissionsResult (Activity context,int requestCode, String[] permissions, int[] grantResults) {

    }
    public void onNewIntent(final Activity context,Intent intent){
        
    }


    public void init(Activity context) {

        Logger.log();
        this.activity = context;

        if(initState >= 1) {
            return;
        }

        initState = 2;

        try {
            // A failure here is printed, and init still counts as done because initState is
            // already 2.
            CommonInfo.putValue(context,"fb_appid",FBEntry.mAppid);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void onResume(Activity context){

    }

    public void onPause(Activity context){

    }

    public void onDestroy(Activity context){

    }

    public void onStart(Activity context){
    }

    public void onRestart(Activity context){
    }

    public void onStop(Activity context){
    }

    /**
     * Only onPostCreate and onUserLeaveHint log; the other lifecycle hooks are empty.
     */
    public void onPostCreate(Activity context){
        Logger.log();
    }

    public void onUserLeaveHint(Activity context){
        Logger.log();
    }

    private String callbackUrl = "";
    private String orderId = "";
    private String productInfo = "";
    private String extraData = "";


}
