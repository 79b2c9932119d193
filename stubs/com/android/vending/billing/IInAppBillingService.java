/*
 * Stand-in for the Google Play billing service (in-app billing API 3). Stub.asInterface hands out
 * one in-process store for any binder, null included. The store answers unpaid: its purchase
 * screen returns RESPONSE_CODE 1 (user canceled). Only a test in this package may set Stub.paid;
 * then the store sells (the screen returns the purchase), lists owned items, answers 7 for an
 * owned sku and consumes by token. State is static per process; Stub.reset() clears it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The purchase screen: gives back its own intent, which carries the answer extras. */
    class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    class Stub implements IInAppBillingService {
        static boolean paid;
        /** Sold and not consumed: {sku, token, purchase JSON}. */
        static final List<String[]> owned = new ArrayList<>();
        private static final Stub STORE = new Stub();
        private static int orders;

        public static IInAppBillingService asInterface(IBinder binder) {
            return STORE;
        }

        static synchronized void reset() {
            paid = false;
            owned.clear();
        }

        /**
         * Answers 0 for every version and type in this stub; Play's service answers 3 when billing
         * of that type isn't available.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (Stub.class) {
                Bundle b = new Bundle();
                for (String[] p : owned) {
                    if (p[0].equals(sku)) {
                        b.putInt("RESPONSE_CODE", 7);
                        return b;
                    }
                }
                Context app = ActivityThread.currentApplication();
                Intent answer = new Intent(app, BuyScreen.class).putExtra("RESPONSE_CODE", 1);
                if (paid) {
                    int n = ++orders;
                    String token = "token." + packageName + "." + sku + "." + n;
                    String json;
                    try {
                        json = new JSONObject().put("orderId", "GPA.0000-" + n).put("packageName", packageName)
                                .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                                .put("purchaseState", 0).put("developerPayload", developerPayload)
                                .put("purchaseToken", token).toString();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    owned.add(new String[]{sku, token, json});
                    // The signature is fixed text, not one Play makes with the app's key, so
                    // checking it against that key fails.
                    answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                            .putExtra("INAPP_DATA_SIGNATURE", "stand-in-signature");
                }
                b.putInt("RESPONSE_CODE", 0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, answer,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return b;
            }
        }

        /**
         * Ignores type and continuationToken and lists every owned item in one reply with no
         * INAPP_CONTINUATION_TOKEN; Play's service filters by type and pages long lists.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (Stub.class) {
                ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
                for (String[] p : owned) {
                    skus.add(p[0]);
                    data.add(p[2]);
                    sigs.add("stand-in-signature");
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
                return b;
            }
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (Stub.class) {
                for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next()[1].equals(purchaseToken)) {
                        it.remove();
                        return 0;
                    }
                }
                return 8;
            }
        }
    }
}
