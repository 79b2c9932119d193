/*
 * Bridges game events to the GameAnalytics SDK through one shared instance that holds the current
 * Activity. initWithActivity reads the keys and a debug flag from config, sets up the SDK once,
 * and then routes an onCreate event through submitEvent. submitEvent parses a JSON string and maps
 * its evname to progression events, using a stored preference to remember that the tutorial was
 * started. reportPurchase turns the order and price JSON into a business event. Session start and
 * end go straight to the SDK, and most lifecycle hooks do nothing.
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

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class GameAnalyticsEntry {
    /**
     * Shared instance, created by the first getInstance call.
     */
    public static GameAnalyticsEntry instance = null;
    public int initCount = 0;
    public Activity activity;
    /**
     * Shows the message text as a short toast when what is 100 and ignores other codes; any
     * exception is printed rather than thrown.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100) {
                    String showInfo = (String) msg.obj;
                    Toast.makeText(activity, showInfo, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private GameAnalyticsEntry(Activity act) {
        activity = act;
    }

    /**
     * Only the first caller's Activity reaches the constructor; later calls return the same object
     * whatever Activity they pass.
     */
    public static GameAnalyticsEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new GameAnalyticsEntry(activity);
        }
        return instance;
    }

    public static void setLogLevel(int logLevel){
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.trace();
        try {
            // When data is null, data.toString() throws, and the catch prints the trace in place
            // of this log line.
            Logger.log("requestCode=" + requestCode, "resultCode=" + resultCode, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reset() {
    }

    /**
     * @param app Application 对象
     */
    public static void initSafely(Application app) {
        try {
            // Unlike init, any exception from initSdk is printed here instead of reaching the
            // caller.
            initSdk(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Application app) {
        initSdk(app);
    }

    public static void initSdk(Application app) {
        ModuleLoader.load("ga");
    }

    public static void onConfigChanged(Application app, Configuration newConfig) {

    }

    public static void attachContext(Application app, Context base) {

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Activity activity, Intent newIntent) {

    }

    public static void onAppStart(Application app) {
    }

    public void initWithActivity(Activity activity) {
        Logger.trace();
        // The activity field is replaced on every call, so later toasts and preference reads use
        // the newest Activity, while SDK setup below runs only on the first call because initCount
        // is then nonzero.
        this.activity = activity;
        if (initCount >= 1) {
            return;
        }
        initCount = 2;
        try {
            String appKey = CommonUtil.getParam(this.activity, "PARAM_GA_APPKEY");
            String secKey = CommonUtil.getParam(this.activity, "PARAM_GA_SECKEY");
            String gaDebug = CommonUtil.getParam(this.activity, "PARAM_GA_DEBUG");
            Logger.log(TAG, "appInit", appKey);
            // Verbose SDK logging is turned on when either the global Logger.debug flag is set or
            // the config value equals "L1".
            if (Logger.debug || "L1".equals(gaDebug)) {
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            GameAnalytics.configureAutoDetectAppVersion(true);
            GameAnalytics.initializeWithGameKey(this.activity, appKey, secKey);
            // The onCreate event matches no case in submitEvent, so it sends no progression event.
            JSONObject obj = new JSONObject();
            obj.put("evname", "onCreate");
            this.submitEvent(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "GAEntryEx";

    /**
     * 此方法用来汇报物品交易接口
     */
    public void reportPurchase(String actJson, String infoJson) {
        Logger.trace();
        try {
            // A stored preference equal to "1" turns off purchase reporting entirely.
            if ("1".equals(CommonUtil.getPref(activity, "dev_p_event_disable", ""))) {
                return;
            }
            actJson = CommonUtil.decode(actJson);
            JSONObject actObj = new JSONObject(actJson);
            String orderId = actObj.optString("orderId");
            JSONObject infoObj = new JSONObject(infoJson);
            final String price = infoObj.optString("price");
            final String chargetype = infoObj.optString("chargetype");
            // Example: package com.x, chargetype "gem" and price "5" give the sku com.x_gem_5.
            String sku = activity.getPackageName() + "_" + chargetype + "_" + price;
            Logger.log(TAG, actJson);
            Logger.log(TAG, infoJson);
            Logger.log(TAG, orderId, sku);
            // The amount is the price string parsed to an int and is always sent in USD with the
            // cart type "cart".
            GameAnalytics.addBusinessEventWithCurrency("USD", CommonUtil.parseInt(price), sku, orderId, "cart");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitEvent(String eventJson) {
        Logger.log(TAG, "submitEvent", eventJson);
        try {
            JSONObject json = new JSONObject(eventJson);
            String evname = json.optString("evname");
            boolean newPlayer = false;
            // The do-while(false) lets each branch break out to the shared step after the loop.
            do {
                if ("end_tutorial".equals(evname)) {
                    // The ga_tutorial flag is set by a reg event; if it is absent, a tutorial
                    // Start is sent first so the Complete has a start to match.
                    String tutorial = CommonUtil.getPref(activity, "ga_tutorial", "");
                    if (!"1".equals(tutorial)) {
                        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, "tutorial");
                    }
                    GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, "tutorial");
                    break;
                }
                if ("login".equals(evname)) {
                    break;
                }
                if ("levelup".equals(evname)) {
                    try {
                        String roleID = json.optString("roleId");
                        String roleLevel = json.optString("roleLevel");
                        // Example: roleLevel "4" completes levelup 4 and then starts levelup 5.
                        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, "levelup", CommonUtil.parseInt(roleLevel));
                        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, "levelup", CommonUtil.parseInt(roleLevel) + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Any other evname, including onCreate and uinfo, leaves the loop without sending
                // anything.
                if ("reg".equals(evname)) {
                    newPlayer = true;

                } else {

                    break;
                }
                // Registration starts the tutorial, records that start in preferences and starts
                // levelup 1.
                if (newPlayer) {
                    try {
                        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, "tutorial");
                        CommonUtil.putPref(activity, "ga_tutorial", "1");
                        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, "levelup", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (false);
            JSONObject ga_json = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = String.valueOf(json.opt(key));
                if ("cmd".equals(key) || "evname".equals(key)) {
                    continue;
                }
                ga_json.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void uploadUserInfo(String uid, String infoJson) {
        Logger.log(TAG, "uploadUserInfoByApp", infoJson);
        try {
            JSONObject uinfo = new JSONObject(infoJson);
            // The user info is sent as a uinfo event, which submitEvent sends no progression event
            // for.
            uinfo.put("evname", "uinfo");
            submitEvent(uinfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        Logger.trace();
    }

    public void onResume(Activity activity) {
        Logger.trace();
    }

    /**
     * Exceptions from the SDK are dropped silently here and in startSession.
     */
    public void endSession(Activity activity) {
        try {
            GameAnalytics.endSession();
        } catch (Exception e) {
        }
    }

    public void startSession(Activity activity) {
        try {
            GameAnalytics.startSession();
        } catch (Exception e) {
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }


    public void onStop(Activity activity) {
    }


    public void onDestroy(Activity activity) {
    }



}
