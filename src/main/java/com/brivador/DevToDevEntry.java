/*
 * Forwards game analytics to the DevToDev SDK. init starts the SDK from app parameters and reports
 * an "onCreate" event, and trackEvent turns a JSON event into SDK calls plus a custom event.
 * uploadUserInfo reuses trackEvent under the name "uinfo", and trackPayment reports a purchase. A
 * stored "tutorial" flag links the "reg" and "end_tutorial" events, and a stored
 * "dev_p_event_disable" of "1" turns payment reporting off. Each step catches and prints its own
 * exceptions, so callers never see a failure.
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

import com.devtodev.core.DevToDev;
import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams;
import com.devtodev.core.utils.log.LogLevel;

import java.util.Iterator;

import org.json.JSONObject;

public class DevToDevEntry {

    /**
     * Replaced on every init call; trackEvent and trackPayment read stored strings and the package
     * name through it.
     */
    public Activity activity;

    /**
     * 0 until init; init returns early for any value of 1 or more and sets 2, so the SDK starts
     * once per instance.
     */
    public int state = 0;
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


    public static DevToDevEntry instance;

    private DevToDevEntry(Activity context) {
        this.activity = context;
    }

    public static DevToDevEntry getInstance(Activity context) {
        if (instance == null) {
            instance = new DevToDevEntry(context);
        }
        return instance;
    }

    public static void onLowMemory() {

    }

    public static void onTrimMemory(int level){

    }

    public static void initSdk(Application app) {
        ModuleLoader.load("dev");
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
     * Example: {"evname":"levelup","roleId":"r1","roleLevel":"12","cmd":"x"} sets user id "r1" and
     * reports the level that CommonUtil.parseInt gives for "12". It then sends custom event
     * "levelup" carrying only roleId and roleLevel.
     */
    public void trackEvent(final String jsonArg) {
        Logger.log(TAG,"submitEvent",jsonArg);
        try {
            JSONObject eventObject = new JSONObject(jsonArg);
            // A missing evname gives "", and the custom event below is still sent under that empty
            // name.
            String evname = eventObject.optString("evname");
            if("end_tutorial".equals(evname)) {
                String tutorial = CommonUtil.getPref(activity,"tutorial","");
                // Step -1 is reported here only while "reg" has not stored "1"; step -2 is
                // reported on every end_tutorial.
                if(!"1".equals(tutorial)) {
                    DevToDev.tutorialCompleted(-1);
                }
                DevToDev.tutorialCompleted(-2);
            }else if("login".equals(evname)) {

            } else if("levelup".equals(evname)) {
                // A failure in this block is caught locally, so the custom event below is still
                // sent.
                try {
                    String roleId = eventObject.optString("roleId");
                    String roleLevel = eventObject.optString("roleLevel");
                    DevToDev.setUserId(roleId);
                    int level = CommonUtil.parseInt(roleLevel);
                    DevToDev.setCurrentLevel(level);
                    DevToDev.levelUp(level);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else if("reg".equals(evname)) {
                try {
                    // Reports step -1 on every reg event and stores "1", so a later end_tutorial
                    // does not report it again.
                    DevToDev.tutorialCompleted(-1);
                    CommonUtil.putPref(activity,"tutorial","1");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Every other key becomes a string parameter, and "cmd" and "evname" are left out.
            // Values go through String.valueOf, so numbers and nested JSON arrive as their text.
            CustomEventParams params = new CustomEventParams();
            Iterator<String> iterator = eventObject.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = String.valueOf(eventObject.opt(key));
                if("cmd".equals(key) || "evname".equals(key)) {
                    continue;
                }
                params.putString(key,value);
            }

            DevToDev.customEvent(evname, params);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any evname already in arg is overwritten with "uinfo" before the object goes through
     * trackEvent.
     */
    public void uploadUserInfo(final String orderId,final String arg) {
        Logger.log(TAG,"uploadUserInfoByApp",arg);
        try {
            JSONObject object = new JSONObject(arg);
            object.put("evname","uinfo");
            trackEvent(object.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    String appId;
    String appSecret;

    private static final String TAG = "DevEntryEx";

    public void init(Activity context) {

        Logger.log();
        this.activity = context;

        if(state >= 1) {
            return;
        }

        state = 2;

        try {
            appId = CommonUtil.getParam(context,"PARAM_DEV2DEV_APPID");
            appSecret = CommonUtil.getParam(context,"PARAM_DEV2DEV_APPSECRET");
            String debug = CommonUtil.getParam(context,"PARAM_DEV2DEV_DEBUG");
            Logger.log(TAG,appId,debug);
            // Without both an app id and a secret the SDK is not started, yet the onCreate event
            // below is still passed to DevToDev.
            if(!CommonUtil.isEmpty(appId) && !CommonUtil.isEmpty(appSecret)) {
                if(Logger.debug || "L1".equals(debug)) {
                    DevToDev.setLogLevel(LogLevel.Verbose);
                }
                DevToDev.init(context,appId,appSecret);
            }
            JSONObject object = new JSONObject();
            object.put("evname","onCreate");
            trackEvent(object.toString());
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * productData goes through CommonUtil.decode before it is parsed and must yield JSON with
     * orderId; purchaseData is parsed directly and supplies price and chargetype.
     */
    public void trackPayment(final String productData, final String purchaseData) {
        Logger.log();
        try {
            String disabled = CommonUtil.getPref(activity,"dev_p_event_disable","");
            if("1".equals(disabled)) {
                return;
            }
            String plain = CommonUtil.decode(productData);
            JSONObject productObject = new JSONObject(plain);
            // The product data's orderId becomes realPayment's first argument.
            String paymentId = productObject.optString("orderId");
            JSONObject purchaseObject = new JSONObject(purchaseData);
            String amount = purchaseObject.optString("price");
            String chargetype = purchaseObject.optString("chargetype");
            // Example: package com.x.game, chargetype "gp" and price "0.99" give
            // "com.x.game_gp_0.99".
            String productName = activity.getPackageName()+"_"+chargetype+"_"+amount;
            Logger.log(TAG,plain);
            Logger.log(TAG,purchaseData);
            Logger.log(TAG,paymentId,productName);
            // The amount goes through CommonUtil.normalizePrice and is then parsed as a float,
            // with the currency fixed to "USD". A parse failure lands in the catch, and nothing is
            // reported.
            DevToDev.realPayment(paymentId, Float.parseFloat(CommonUtil.normalizePrice(amount)),productName,"USD");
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

    public void onPostCreate(Activity context){
        Logger.log();
    }

    public void onUserLeaveHint(Activity context){
        Logger.log();
    }



}
