/*
 * Google Play in-app billing (API version 3) over the bound IInAppBillingService. Setup checks
 * isBillingSupported; queries and consumes run on a worker thread; every listener is called on the
 * main thread, and failures reach it as a BillingResult. Signatures are not verified.
 */
package com.brivador;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * One instance holds the service binding and at most one pending purchase; startSetup must have
 * connected before queryPurchases, launchPurchaseFlow or consumeAsync touch service, and dispose
 * drops both.
 */
public class IabHelper {
    /**
     * The negative codes are this class's own failures, kept apart from the service's codes 0 and
     * up so getResponseDesc can describe both kinds.
     */
    public static final int ERROR_REMOTE = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_SEND_INTENT = -1004;
    public static final int ERROR_FLOW_IN_PROGRESS = -1005;

    public interface SetupListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, IabPurchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(IabPurchase purchase, BillingResult result);
    }

    public interface LogListener {
        void log(String message);
    }

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    public IInAppBillingService service;
    Context context;
    ServiceConnection connection;
    LogListener logListener;
    PurchaseListener purchaseListener;
    /**
     * The request code of the pending purchase; handleActivityResult accepts only a result
     * carrying this code.
     */
    int requestCode;
    /**
     * Worker threads post their listener calls through this handler, which is how every listener
     * runs on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the application context is kept, so the helper holds no reference to the calling
     * activity.
     */
    public IabHelper(Context context, String base64Key) {
        this.context = context.getApplicationContext();
    }

    public void setLogListener(LogListener listener) {
        logListener = listener;
    }

    void log(String message) {
        // Nothing is logged until setLogListener has been called.
        if (logListener != null) logListener.log("IabHelper: " + message);
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // Asks about API version 3 and "inapp" items; the raw service code becomes the
                    // result, where 0 means supported, so callers check it for 0.
                    result = new BillingResult(service.isBillingSupported(3, context.getPackageName(), "inapp"), null);
                } catch (RemoteException e) {
                    result = new BillingResult(ERROR_REMOTE, e.toString());
                }
                log("setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // setPackage limits the bind to the Play Store app's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A false return means no service matched; the listener hears at once with code 3, which
        // getResponseDesc calls "Billing Unavailable".
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinds only when a binding exists; clearing purchaseListener makes any later
        // handleActivityResult return false.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            // Each call returns one page: a null token asks for the first, each returned token
            // asks for the next, and the loop ends when no token comes back.
            Bundle b = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int code = b.getInt("RESPONSE_CODE");
            // A nonzero service code ends the loop at once, leaving purchases from earlier pages
            // already added to inv.
            if (code != 0) return code;
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The item list key must be present even though only the data and signature lists are
            // read.
            if (!b.containsKey("INAPP_PURCHASE_ITEM_LIST") || data == null || sigs == null) return ERROR_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // IabPurchase parses the JSON and can throw JSONException, which leaves this
                // method to the caller.
                inv.addPurchase(new IabPurchase(itemType, data.get(i), sigs.get(i)));
            }
            continueToken = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        // A new thread is used because getPurchases is a blocking binder call.
        new Thread(() -> {
            Inventory inv = new Inventory();
            BillingResult result;
            try {
                result = new BillingResult(queryPurchases(inv, "inapp"), null);
            } catch (Exception e) {
                result = new BillingResult(ERROR_REMOTE, e.toString());
            }
            // Copied into an effectively final local so the lambda may capture it.
            BillingResult r = result;
            mainHandler.post(() -> listener.onQueryInventoryFinished(r, inv));
        }).start();
    }

    /** Ends a purchase flow whose result never came back, so that a new one can start. */
    public void prepareLaunch() {
        // Clearing the listener drops the old flow's callback; a late result for it then makes
        // handleActivityResult return false.
        if (purchaseListener != null) log("dropping unfinished purchase flow " + requestCode);
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData) {
        // Only one flow may be pending; a second call fails at once with ERROR_FLOW_IN_PROGRESS
        // and leaves the first untouched.
        if (purchaseListener != null) {
            listener.onIabPurchaseFinished(new BillingResult(ERROR_FLOW_IN_PROGRESS, null), null);
            return;
        }
        try {
            Bundle b = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", extraData);
            int code = b.getInt("RESPONSE_CODE");
            log("getBuyIntent " + sku + ": " + getResponseDesc(code));
            if (code != 0) {
                listener.onIabPurchaseFinished(new BillingResult(code, "Unable to buy item"), null);
                return;
            }
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            // The request code and listener are stored before the intent starts, so the result can
            // be matched however soon it arrives.
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Clears a listener set just before a failed start, so the next launch is not refused
            // as in progress.
            purchaseListener = null;
            // A SendIntentException from startIntentSenderForResult gives -1004; a RemoteException
            // or any other exception gives -1001.
            int code = e instanceof IntentSender.SendIntentException ? ERROR_SEND_INTENT : ERROR_REMOTE;
            listener.onIabPurchaseFinished(new BillingResult(code, e.toString()), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that are not this flow's, so the caller can pass them
        // elsewhere.
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before calling out, so the listener may start a new flow from inside its
        // callback.
        purchaseListener = null;
        // A cancel maps to 1 (User Canceled), any other non-OK result or missing data to
        // ERROR_BAD_RESPONSE, and otherwise the service's RESPONSE_CODE, where a missing extra
        // reads as 0.
        int code = resultCode == Activity.RESULT_CANCELED ? 1
                : resultCode != Activity.RESULT_OK || data == null ? ERROR_BAD_RESPONSE
                : data.getIntExtra("RESPONSE_CODE", 0);
        log("purchase result " + resultCode + ": " + getResponseDesc(code));
        if (code != 0) {
            listener.onIabPurchaseFinished(new BillingResult(code, null), null);
            return true;
        }
        IabPurchase purchase;
        try {
            // Missing or malformed purchase JSON ends up as ERROR_BAD_RESPONSE with no purchase.
            purchase = new IabPurchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, e.toString()), null);
            return true;
        }
        listener.onIabPurchaseFinished(new BillingResult(0, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final IabPurchase purchase, final ConsumeListener listener) {
        new Thread(() -> {
            BillingResult result;
            try {
                // Consumes by purchase token; code 0 means consumed, after which the same sku can
                // be bought again.
                int code = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                result = new BillingResult(code, code == 0 ? "Successful consume of sku " + purchase.getSku() : null);
            } catch (Exception e) {
                result = new BillingResult(ERROR_REMOTE, e.toString());
            }
            BillingResult r = result;
            mainHandler.post(() -> listener.onConsumeFinished(purchase, r));
        }).start();
    }

    /**
     * Covers the service codes 0 to 8 and this class's own negative codes; any other code gives
     * "Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Unknown/Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item not owned";
            case ERROR_REMOTE: return "Billing service call failed";
            case ERROR_BAD_RESPONSE: return "Bad response received";
            case ERROR_SEND_INTENT: return "Send intent failed";
            case ERROR_FLOW_IN_PROGRESS: return "Another purchase flow in progress";
            default: return "Unknown";
        }
    }
}
