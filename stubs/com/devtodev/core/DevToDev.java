/* Stand-in for the DevToDev analytics SDK: keeps and logs the events it is given. */
package com.devtodev.core;

import android.content.Context;
import android.util.Log;

import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams;
import com.devtodev.core.utils.log.LogLevel;

import java.util.ArrayList;
import java.util.List;

public class DevToDev {
    private static final String TAG = "DevToDev";
    public static final List<String> events = new ArrayList<>();

    private static void add(String event) {
        events.add(event);
        Log.i(TAG, event);
    }

    /**
     * init only logs here, and the other calls only record text in events, while the DevToDev SDK
     * sends its events to its servers.
     */
    public static void init(Context context, String appId, String secret) {
        Log.d(TAG, "init " + appId);
    }

    public static void setLogLevel(LogLevel level) {
        Log.d(TAG, "log level " + level);
    }

    public static void tutorialCompleted(int step) {
        add("tutorial:" + step);
    }

    public static void setUserId(String userId) {
        add("user:" + userId);
    }

    public static void setCurrentLevel(int level) {
        add("level:" + level);
    }

    public static void levelUp(int level) {
        add("levelUp:" + level);
    }

    public static void customEvent(String name, CustomEventParams params) {
        add("custom:" + name + ":" + params);
    }

    public static void realPayment(String paymentId, float price, String productName, String currency) {
        add("payment:" + paymentId + ":" + price + ":" + productName + ":" + currency);
    }
}
