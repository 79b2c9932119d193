/* Stand-in for the GameAnalytics SDK: keeps and logs the events it is given. */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    public static final List<String> events = new ArrayList<>();

    private static void add(String event) {
        events.add(event);
        Log.i(TAG, event);
    }

    public static void setEnabledInfoLog(boolean on) {
        Log.d(TAG, "info log " + on);
    }

    public static void setEnabledVerboseLog(boolean on) {
        Log.d(TAG, "verbose log " + on);
    }

    public static void configureAutoDetectAppVersion(boolean on) {
        Log.d(TAG, "auto detect app version " + on);
    }

    /**
     * Unlike the real SDK, this only logs the game key: the secret key is ignored, and later
     * events stay in events and the log, never sent anywhere.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.d(TAG, "initialize " + gameKey);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression) {
        add("progression:" + status + ":" + progression);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression, int score) {
        add("progression:" + status + ":" + progression + ":" + score);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType) {
        add("business:" + currency + ":" + amount + ":" + itemType + ":" + itemId + ":" + cartType);
    }

    public static void startSession() {
        add("session:start");
    }

    public static void endSession() {
        add("session:end");
    }
}
