/*
 * Keeps Google Play order records in one SharedPreferences file: the latest record of each order id
 * ("order_" + id, as JSON), the consumed flag of each sku ("consumed_" + sku), the orders that
 * succeeded ("success_" + id) and the time the last payment began ("pay_begin").
 */
package com.android.inf.ref.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

public class IabDataMgr {
    private final Activity activity;
    private SharedPreferences prefs;

    public IabDataMgr(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        prefs = activity.getSharedPreferences("iab_orders", Context.MODE_PRIVATE);
    }

    public void recordOrder(HashMap<String, String> order) {
        prefs.edit().putString("order_" + order.get("orderid"), new JSONObject(order).toString()).apply();
    }

    public void setConsumed(String sku, boolean consumed) {
        prefs.edit().putBoolean("consumed_" + sku, consumed).apply();
    }

    public void saveSuccess(HashMap<String, String> order) {
        prefs.edit().putString("success_" + order.get("orderid"), new JSONObject(order).toString()).apply();
    }

    /** Notes when the payment now starting began. */
    public void beginPay() {
        prefs.edit().putLong("pay_begin", System.currentTimeMillis()).apply();
    }

    /** Opens the records when init was not run, so the coming purchase can be recorded. */
    public void prepare() {
        if (prefs == null) init();
    }
}
