/*
 * Drives one rewarded-video ad unit through the Google Mobile Ads SDK: init starts MobileAds and
 * creates the rewarded video object, loadRewardedAd fetches an ad and showRewardedAd plays it.
 * initState moves to INIT_STATUS_INITING in init and to INIT_STATUS_DONE in the SDK's completion
 * callback. A load or show requested before then only sets initPending, and that callback replays
 * it through loadAdWhenReady. The listener keeps loadFailCount and showRequested, which decide
 * whether a show plays, reloads or reports failure.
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

import com.android.inf.ref.admob.ADMOBEntry;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONObject;

public class AdMobEntry {

    /**
     * Replaced by every init call, so toasts and resource lookups use the latest Activity rather
     * than the one passed to getInstance.
     */
    public Activity activity;

    /**
     * 0 before init, INIT_STATUS_INITING while MobileAds starts, INIT_STATUS_DONE after its
     * callback; checks use <= INIT_STATUS_INITING, so 0 also counts as not ready.
     */
    public int initState = 0;
    /**
     * Handler() with no argument binds to the Looper of the thread that creates this object; code
     * 100 carries the toast text in obj, and other codes are ignored.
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


    public static AdMobEntry instance;

    RewardedVideoAd rewardedVideoAd;

    private AdMobEntry(Activity context) {
        this.activity = context;
    }

    /**
     * The first caller's Activity is kept; later arguments are ignored, so the stored Activity
     * changes only through init.
     */
    public static AdMobEntry getInstance(Activity context) {
        if (instance == null) {
            instance = new AdMobEntry(context);
        }
        return instance;
    }

    public static void onLowMemory() {

    }

    public static void onTrimMemory(int level){

    }

    public static void initSdk(Application app) {
        ModuleLoader.load("admob");
    }

    public static void attachBaseContext(Application app,Context ctx) {
    }

    public static void onConfigurationChanged(Application app,Configuration config){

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

    public static void initSdkDirect(Application app) {
        initSdk(app);
    }

    public void onActivityResult(final Activity context,int requestCode, int resultCode, Intent data){

        Logger.log();
        try {
            // A null Intent makes toString throw here, and the catch leaves only the bare log
            // entry.
            Logger.log("requestCode="+requestCode, "resultCode="+resultCode, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult (Activity context,int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onNewIntent(final Activity context,Intent intent){

    }

    /**
     * Posts the text instead of calling Toast directly, so callers on any thread get the toast
     * shown on the handler's thread.
     */
    public void showToast(String msg) {
        handler.sendMessage(handler.obtainMessage(100, msg));
    }

    /**
     * Runs after init completes with a pending request, after an ad closes, and when a show is
     * turned into a reload. Before start-up finishes it only marks initPending.
     */
    public void loadAdWhenReady() {
        Logger.log();
        if(initState <= INIT_STATUS_INITING) {
            Logger.log(TAG, "INIT_STATUS_INITING");
            initPending = true;
            return;
        }

        loadRewardedAd(adUnitId);
    }

    public void init(Activity activity) {

        Logger.log();
        this.activity = activity;

        // Any call after the first only refreshes activity; the SDK is started once per instance.
        if(initState >= INIT_STATUS_INITING) {
            return;
        }

        // Set before initialize, so a completion callback that runs during that call can still
        // raise the state to INIT_STATUS_DONE afterwards.
        initState = INIT_STATUS_INITING;

        try {
            // If this yields an empty id, later load and show calls toast the no-appid message
            // instead of requesting an ad.
            adUnitId = CommonUtil.getParam(activity,"PARAM_DEFAULT_ADMOB_ID");
            Logger.log("PARAM_DEFAULT_ADMOB_ID="+adUnitId);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Logger.log(TAG,"MobileAds.initialize onInitializationComplete");
                    // Must be DONE before the replay below, or loadAdWhenReady would just set
                    // initPending again.
                    initState = INIT_STATUS_DONE;
                    try {
                        if(initializationStatus != null && initializationStatus.getAdapterStatusMap() != null) {
                            Logger.log(TAG,initializationStatus.getAdapterStatusMap().toString());
                        }else {
                            Logger.log(TAG,"MobileAds.initialize onInitializationComplete Fail");
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Several load or show calls made during start-up collapse into this one
                    // replay.
                    if(initPending){
                        initPending = false;
                        loadAdWhenReady();
                    }
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    String adUnitId = "";
    public boolean initPending = false;

    /**
     * Becomes 1 once showRewardedAd reaches show(), and 0 when a show is turned into a reload;
     * while it is 1, a failed load also reports fail to the SDK callback.
     */
    public int showRequested = 0;
    /**
     * Counts failed loads since the last success or id change; a value of 1 or more makes the next
     * show request reload instead of playing.
     */
    public int loadFailCount = 0;

    private static final String TAG = "ADMOBEntryEx";

    public static final int INIT_STATUS_INITING = 1;
    public static final int INIT_STATUS_DONE = 2;


    public void loadRewardedAd(final String arg){
        Logger.log(TAG,"loadrewardedVideoAd",arg);

        // Example: with adUnitId "a" and arg "b", the unit becomes "b" and loadFailCount returns
        // to 0. A null, empty or equal arg keeps "a" and its count.
        if(arg != null && !CommonUtil.isEmpty(arg) && !arg.equals(adUnitId)) {
            adUnitId = arg;
            loadFailCount = 0;
        }

        try {
            if(CommonUtil.isEmpty(adUnitId)) {
                showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_admob_no_appid")));
                return;
            }

            if(initState <= INIT_STATUS_INITING) {
                Logger.log(TAG, "INIT_STATUS_INITING");
                initPending = true;
                return;
            }

            rewardedVideoAd.loadAd(adUnitId,
                    new AdRequest.Builder().build());
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showRewardedAd() {
        Logger.log();
        try {
            if(CommonUtil.isEmpty(adUnitId)) {
                showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_admob_no_appid")));
                return;
            }

            if(initState <= INIT_STATUS_INITING) {
                Logger.log(TAG, "INIT_STATUS_INITING");
                showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_admob_loading_video")));
                // Only a load is deferred; once start-up ends, show must be called again to play
                // the ad.
                initPending = true;
                return;
            }

            // Example: one failed load sets loadFailCount to 1. This call then toasts the failure,
            // clears both counters and requests a new load, so a later call can play the ad.
            if(loadFailCount >= 1) {
                showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_admob_load_video_fail")));
                loadFailCount = 0;
                showRequested = 0;
                this.loadAdWhenReady();
                return;
            }
            // Set before show(), so a load failure reported afterwards reaches the SDK callback as
            // fail.
            showRequested = 1;
            Logger.log("showAd "+rewardedVideoAd.isLoaded());
            rewardedVideoAd.show();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Stays 0 when rewardItem is null or reading it throws, and 0 is still reported as a
            // reward.
            int amount = 0;
            try {
                if(rewardItem != null) {
                    amount = rewardItem.getAmount();
                }
                Logger.log(TAG,"onRewarded amount="+amount);
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            try {
                if(ADMOBEntry.mSdkCallback != null) {
                    JSONObject object = new JSONObject();
                    // The amount goes out as a string inside JSON, e.g. an amount of 5 gives
                    // {"amount":"5"}.
                    object.put("amount",String.valueOf(amount));
                    ADMOBEntry.mSdkCallback.success(object.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.log();
        }

        @Override
        public void onRewardedVideoStarted() {
            Logger.log();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.log();
            // Starts loading the next ad straight away so a later show has one ready.
            loadAdWhenReady();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Logger.log();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Logger.log("onRewardedVideoAdFailedToLoad errorCode="+errorCode,"loadFailCount="+loadFailCount);
            // Incremented even when no show is waiting, so the next showRewardedAd still sees the
            // failure.
            loadFailCount ++;
            if(showRequested == 1) {
                showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_admob_load_video_fail")));
                if(ADMOBEntry.mSdkCallback != null) {
                    ADMOBEntry.mSdkCallback.fail();
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.log();
            loadFailCount = 0;
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger.log();
        }
    };

    public void onResume(Activity context){

        Logger.log(TAG,"onResume");
        try {
            // Any exception here, including one from a call before init has created
            // rewardedVideoAd, is dropped without logging; onPause and onDestroy do the same.
            this.rewardedVideoAd.resume(context);
        }catch (Exception ex){
        }
    }

    public void onPause(Activity context){

        Logger.log(TAG,"onPause");
        try {
            this.rewardedVideoAd.pause(context);
        }catch (Exception ex){
        }
    }

    public void onDestroy(Activity context){

        Logger.log(TAG,"onDestroy");
        try {
            this.rewardedVideoAd.destroy(context);
        }catch (Exception ex){
        }
    }

    public void onStart(Activity context){
        Logger.log(TAG,"onStart");
    }

    public void onRestart(Activity context){
        Logger.log(TAG,"onRestart");
    }

    public void onStop(Activity context){
        Logger.log(TAG,"onStop");
    }

    public void onPostCreate(Activity context){
        Logger.log();
    }

    public void onUserLeaveHint(Activity context){
        Logger.log();
    }



}
