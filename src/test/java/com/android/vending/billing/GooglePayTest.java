/*
 * Exercises the script's "pay" command end to end under Robolectric, with Stub as the billing
 * service. When Stub.paid is not set, the buy ends in a fail callback that echoes the price. Once
 * it is set, the purchase is uploaded to the harness's server with status 1, then consumed and
 * uploaded again with status 2, and saved under iab_orders. Items left owned in Stub are consumed
 * and uploaded both on pay and on the query after a fresh start. Stub's static fields carry the
 * store's state across calls, and the last test checks the pure helpers for result messages and
 * byte framing.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService.Stub;
import com.brivador.BillingResult;
import com.brivador.GooglePayProcessor;
import com.brivador.IabHelper;
import com.brivador.ResourceUtils;

import org.cocos2dx.lua.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** In this package because only a test may switch the store stand-in to paid. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends AppHarness {
    /**
     * orderData is a key=value list joined by &, each value in escaped quotes; the consume upload
     * must echo its orderid A1 and sku gem_1, and a fail result must echo price as real_fee_value.
     */
    private static final String PAY = "{\"orderData\":\"price=\\\"0.99\\\"&orderid=\\\"A1\\\"&desc=\\\"gem\\\"&sku=\\\"gem_1\\\"&\","
            + "\"userId\":\"u1\",\"payPoint\":\"p1\",\"price\":\"0.99\",\"extraInfo\":\"x\"}";

    /**
     * Stub.paid and Stub.owned are static and outlive a test, so Stub.reset runs after every test.
     */
    @After
    public void resetStore() {
        Stub.reset();
    }

    /**
     * Sends login with google, then answers the sign-in screens it opens with RESULT_OK until none
     * is pending.
     */
    private void login() {
        async("login", "google");
        answerScreens();
    }

    /**
     * Uploads run on worker threads, so this polls every 50 ms for up to 100 tries (about 5 s)
     * until count uploads arrive; the exact-count assert then also fails if more came.
     */
    private void awaitUploads(int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.uploads.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, server.uploads.size());
    }

    /**
     * Looks up the string resource by name, so toasts are compared with the app's own text rather
     * than a copy.
     */
    private String text(String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    @Test
    public void unpaidPayFails() throws Exception {
        login();
        async("pay", PAY);
        // The waiting dialog must be showing while the buy screen is pending and must be closed
        // once its result comes back.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        answerScreens();
        JSONObject result = new JSONObject(lastScript());
        assertEquals("pay", result.getString("cmd"));
        assertEquals("fail", result.getString("result"));
        assertEquals("0.99", result.getString("real_fee_value"));
        assertFalse(waiting.isShowing());

        // the store's screen says the item is owned, but the query lists none
        async("pay", PAY);
        waiting = ShadowDialog.getLatestDialog();
        // The buy screen is answered by hand with RESPONSE_CODE 7 instead of through
        // answerScreens, which would return the screen's own intent.
        ShadowActivity.IntentSenderRequest buy = shadowOf((Activity) activity).getLastIntentSenderRequest();
        shadowOf((Activity) activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(3, script().size());
        assertEquals("fail", new JSONObject(lastScript()).getString("result"));
    }

    @Test
    public void paidPayIsRecordedUploadedAndConsumed() throws Exception {
        Stub.paid = true;
        login();
        async("pay", PAY);
        answerScreens();
        // The uploads are read by position, so the purchase record must reach the server before
        // the consume record.
        awaitUploads(2);
        JSONObject purchase = new JSONObject(server.uploads.get(0));
        JSONObject consume = new JSONObject(server.uploads.get(1));
        assertEquals("purchase", purchase.getString("tag"));
        assertEquals("1", purchase.getString("status"));
        assertEquals("consume", consume.getString("tag"));
        assertEquals("2", consume.getString("status"));
        assertEquals("A1", consume.getString("orderid"));
        assertEquals("gem_1", consume.getString("sku"));
        assertEquals("ggp", consume.getString("cpid"));
        assertTrue(consume.getString("cmn").contains("pkg=com.hun.khans&"));
        // An empty owned set shows that the store consumed the item, and the order saved under
        // success_A1 must end at status 2.
        assertTrue("consumed", Stub.owned.isEmpty());
        assertEquals(text("sdk_order_handle_ok"), ShadowToast.getTextOfLatestToast());
        String saved = activity.getSharedPreferences("iab_orders", 0).getString("success_A1", "");
        assertEquals("2", new JSONObject(saved).getString("status"));
    }

    @Test
    public void ownedItemsAreConsumed() throws Exception {
        Stub.paid = true;
        login();
        // With payload OLD1 this leaves gem_1 owned, as the asserts below show, so the following
        // pay consumes and uploads OLD1 and toasts without any screen being answered.
        Stub.asInterface(null).getBuyIntent(3, activity.getPackageName(), "gem_1", "inapp", "OLD1");
        async("pay", PAY);
        assertEquals(text("sdk_order_handle_ok"), ShadowToast.getTextOfLatestToast());
        awaitUploads(1);
        assertEquals("OLD1", new JSONObject(server.uploads.get(0)).getString("orderid"));
        assertTrue(Stub.owned.isEmpty());

        // left over from an earlier run: the query after setup consumes it
        Stub.asInterface(null).getBuyIntent(3, activity.getPackageName(), "gem_2", "inapp", "OLD2");
        // stopApp only stops the server, and startApp clears the singletons and builds a new
        // activity and server, so the single upload awaited is the new server's.
        stopApp();
        startApp();
        awaitUploads(1);
        assertEquals("OLD2", new JSONObject(server.uploads.get(0)).getString("orderid"));
        assertTrue(Stub.owned.isEmpty());
    }

    @Test
    public void payBeforeLoginLogsInFirstAndBadOrdersFail() throws Exception {
        async("pay", PAY);
        answerScreens();
        answerScreens();
        // The first callback is the login's, whose data field is itself a JSON string carrying
        // logintype 4, and the pay still fails because paid is not set.
        assertEquals("4", new JSONObject(new JSONObject(script().get(0)).getString("data")).getString("logintype"));
        assertEquals("fail", new JSONObject(lastScript()).getString("result"));

        // This order has none of the quoted fields, userId, payPoint or extraInfo that PAY
        // carries, and pay answers with PARAM_ERROR.
        async("pay", "{\"orderData\":\"sku=gem_1\",\"price\":\"0.99\"}");
        assertTrue(lastScript(), lastScript().contains("PARAM_ERROR"));
    }

    @Test
    public void resultCodesAndFrames() {
        // Code 0 is success; an empty or blank message is replaced by the code's description,
        // while a non-blank one gets " (response: description)" appended, and codes outside the
        // table read Unknown.
        assertTrue(new BillingResult(0, null).isSuccess());
        assertTrue(new BillingResult(7, "").isFailure());
        assertEquals("Item Already Owned", new BillingResult(7, " ").getMessage());
        assertEquals("Unable to buy item (response: Item not owned)", new BillingResult(8, "Unable to buy item").getMessage());
        assertEquals("User Canceled", IabHelper.getResponseDesc(1));
        assertEquals("Unknown", IabHelper.getResponseDesc(99));

        // Both encoders put the low byte first: 0x1234 becomes 0x34 then 0x12, which readShort
        // reads back from offset 1, and 0x01020304 becomes 4, 3, 2, 1.
        byte[] len = GooglePayProcessor.toShortBytes(0x1234);
        assertEquals(0x34, len[0]);
        assertEquals(0x1234, GooglePayProcessor.readShort(new byte[]{3, len[0], len[1]}, 1));
        byte[] sum = GooglePayProcessor.intToBytes(0x01020304);
        assertEquals(4, sum[0]);
        assertEquals(1, sum[3]);
    }
}
