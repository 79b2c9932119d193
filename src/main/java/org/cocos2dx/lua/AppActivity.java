/*
 * The game's activity. It hands the script bridge its Handler, starts every SDK facade, forwards
 * each lifecycle call to the facades that have it, runs the commands the scripts send through
 * FuncFromNative, and returns each result to the script's global callback as one JSON object.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.inf.ref.admob.ADMOBEntry;
import com.android.inf.ref.dev.DEVEntry;
import com.android.inf.ref.facebook.FBEntry;
import com.android.inf.ref.google.GOOGLEEntry;
import com.brivador.GameAnalyticsEntry;
import com.brivador.GooglePayProcessor;
import com.brivador.LoginManager2;
import com.brivador.Logger;
import com.brivador.ServerConfig;
import com.brivador.inf.LoginCallback;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

import java.util.Map;

/**
 * Implements LoginCallback itself, so login results from the facades come back to onSuccess and
 * onClose and go on to the scripts.
 */
public class AppActivity extends Activity implements LoginCallback {
    private static final int REQUEST_STORAGE = 1001;

    /**
     * Points at the live activity, set in onCreate and cleared in onDestroy.
     */
    public static AppActivity mAct;
    /**
     * 1 when external storage may be written; read by FuncFromNative while no activity is alive.
     */
    public static int mIsStorageReadable = 0;

    /**
     * Created with the activity on the main thread, so script commands and pay results are both
     * handled there, one message at a time.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FuncFromNative.MT_MSG_NATIVE_CALL) {
                runCommand(msg.getData().getString("cmd"), msg.getData().getString("args"));
            } else if (msg.what == GooglePayProcessor.MSG_PAY_RESULT) {
                // A pay result carries a Map in msg.obj, which is sent back to the scripts as JSON
                // under cmd "pay".
                callScript("pay", new JSONObject((Map<?, ?>) msg.obj));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        // FuncFromNative gets the handler first, so script calls made from then on are routed to
        // runCommand.
        FuncFromNative.init(this, mHandler);
        // Read before the facades start, since HttpRequest and CommonUtil.getHost take the server
        // address from ServerConfig.baseUrl.
        ServerConfig.init(this);
        mIsStorageReadable = FuncFromNative.storageReadable();
        // The permission is asked for only when storage is not writable yet; the answer arrives in
        // onRequestPermissionsResult.
        if (mIsStorageReadable == 0) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        FBEntry.sdkInit(this, this, null);
        GOOGLEEntry.sdkInit(this, this);
        ADMOBEntry.sdkInit(this, new ADMOBEntry.SdkCallback() {
            @Override
            public void success(String userData) {
                // A reward result reaches the scripts as cmd "showRewardedAd" with either "data"
                // or "result" set to "fail".
                callScript("showRewardedAd", new JSONObject(), "data", userData);
            }

            @Override
            public void fail() {
                callScript("showRewardedAd", new JSONObject(), "result", "fail");
            }
        });
        DEVEntry.sdkInit(this);
        GameAnalyticsEntry.getInstance(this).initWithActivity(this);
    }

    private void runCommand(String cmd, String args) {
        Logger.log(cmd, args);
        try {
            // For login and logout, args names the SDK by its LOGIN_SDK_TYPE; any other value does
            // nothing.
            if ("login".equals(cmd) || "logout".equals(cmd)) {
                boolean login = "login".equals(cmd);
                if (FBEntry.LOGIN_SDK_TYPE.equals(args)) {
                    if (login) FBEntry.login(this); else FBEntry.signOut(this);
                } else if (GOOGLEEntry.LOGIN_SDK_TYPE.equals(args)) {
                    if (login) GOOGLEEntry.login(this); else GOOGLEEntry.signOut(this);
                }
            } else if ("pay".equals(cmd)) {
                JSONObject json = new JSONObject(args);
                // optString gives "" for a missing key, so pay still runs with empty fields.
                GOOGLEEntry.pay(this, mHandler, json.optString("orderData"), json.optString("userId"),
                        json.optString("payPoint"), json.optString("price"), json.optString("extraInfo"));
            } else if ("loadRewardedAd".equals(cmd)) {
                ADMOBEntry.getInstance(this).loadRewardedAd(args);
            } else if ("showRewardedAd".equals(cmd)) {
                ADMOBEntry.getInstance(this).showRewardedAd();
            } else if ("submitEvent".equals(cmd)) {
                // The same event text goes to both analytics facades.
                GameAnalyticsEntry.getInstance(this).submitEvent(args);
                DEVEntry.getInstance(this).trackEvent(args);
            } else if ("uploadUserInfo".equals(cmd)) {
                FBEntry.uploadUserInfoByApp(this, args);
                LoginManager2.getInstance(this).reportRoleInfo(args);
                // The user id passed to both analytics facades is FBEntry.mUserid.
                GameAnalyticsEntry.getInstance(this).uploadUserInfo(FBEntry.mUserid, args);
                DEVEntry.getInstance(this).uploadUserInfo(FBEntry.mUserid, args);
            } else if ("reportPurchase".equals(cmd)) {
                JSONObject json = new JSONObject(args);
                GameAnalyticsEntry.getInstance(this).reportPurchase(json.optString("productData"), json.optString("purchaseData"));
                DEVEntry.getInstance(this).trackPayment(json.optString("productData"), json.optString("purchaseData"));
            } else {
                Logger.log("unknown command", cmd, args);
            }
        } catch (Exception e) {
            // Bad JSON in args or any facade exception is printed and dropped, and the scripts get
            // no reply.
            e.printStackTrace();
        }
    }

    /**
     * Hands the result, with "cmd" and the given key-value pairs added, to the script callback set
     * with "setGCallback".
     */
    private void callScript(String cmd, JSONObject result, String... keyValues) {
        try {
            // Pairs are read two at a time; an odd trailing key has no value and is skipped, e.g.
            // ("a", "1", "b") adds only a.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                result.put(keyValues[i], keyValues[i + 1]);
            }
            // cmd is put last and overwrites any "cmd" key already in result; JSONObject writes
            // "/" as "\/", which the replace undoes so URLs reach the scripts as written.
            String json = result.put("cmd", cmd).toString().replace("\\/", "/");
            Logger.log(json);
            // The JSON string is the only argument passed to the script function registered under
            // FuncFromNative.mCallbackId.
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FuncFromNative.mCallbackId, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String type, String data, String other) {
        // Sends cmd "login" with the login type and data.
        callScript("login", new JSONObject(), "type", type, "data", data);
    }

    @Override
    public void onClose() {
        // A closed login is reported as cmd "login" with type "close" and no data.
        callScript("login", new JSONObject(), "type", "close");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // Changes the flag only for this request code; an empty grantResults counts as denied.
            mIsStorageReadable = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        // Every permission result goes on to the facades, whatever its request code.
        FBEntry.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        ADMOBEntry.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        DEVEntry.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        GameAnalyticsEntry.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each facade receives every result; GOOGLEEntry hands it to GooglePayProcessor, which
        // checks it against the pending purchase.
        FBEntry.onActivityResult(this, requestCode, resultCode, data);
        GOOGLEEntry.onActivityResult(this, requestCode, resultCode, data);
        ADMOBEntry.onActivityResult(this, requestCode, resultCode, data);
        DEVEntry.onActivityResult(this, requestCode, resultCode, data);
        GameAnalyticsEntry.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FBEntry.onNewIntent(this, intent);
        ADMOBEntry.onNewIntent(this, intent);
        DEVEntry.onNewIntent(this, intent);
        GameAnalyticsEntry.getInstance(this).onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FBEntry.onStart(this);
        ADMOBEntry.onStart(this);
        DEVEntry.onStart(this);
        GameAnalyticsEntry.getInstance(this).onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FBEntry.onRestart(this);
        ADMOBEntry.onRestart(this);
        DEVEntry.onRestart(this);
        GameAnalyticsEntry.getInstance(this).onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FBEntry.onResume(this);
        ADMOBEntry.onResume(this);
        DEVEntry.onResume(this);
        GameAnalyticsEntry.getInstance(this).onResume(this);
        // A session starts on each resume and ends on each pause, so time spent in the background
        // is not counted.
        GameAnalyticsEntry.getInstance(this).startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FBEntry.onPause(this);
        ADMOBEntry.onPause(this);
        DEVEntry.onPause(this);
        GameAnalyticsEntry.getInstance(this).onPause(this);
        GameAnalyticsEntry.getInstance(this).endSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FBEntry.onStop(this);
        ADMOBEntry.onStop(this);
        DEVEntry.onStop(this);
        GameAnalyticsEntry.getInstance(this).onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FBEntry.onDestroy(this);
        ADMOBEntry.onDestroy(this);
        DEVEntry.onDestroy(this);
        GameAnalyticsEntry.getInstance(this).onDestroy(this);
        // Cleared last, after every facade has run its onDestroy.
        mAct = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FBEntry.onAttachedToWindow(this);
        ADMOBEntry.onAttachedToWindow(this);
        DEVEntry.onAttachedToWindow(this);
    }
}
