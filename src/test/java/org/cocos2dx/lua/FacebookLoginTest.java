/*
 * Robolectric tests of the Facebook login as the game script drives it. Each test registers a
 * script callback through FuncFromNative, sends commands with the harness's async, and reads the
 * JSON messages the script gets through lastScript and script. Sign-in screens are answered by
 * answerScreens or by handing a result to the shadow activity. Failure answers are posted straight
 * to FacebookLoginUi's handlers. The checks cover the harness server's accounts, the login dialog,
 * FBEntry.mUserid, the current AccessToken and RoleInfo.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.android.inf.ref.facebook.FBEntry;
import com.brivador.CommonUtil;
import com.brivador.FacebookLoginUi;
import com.brivador.RoleInfo;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.hun.khans.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends AppHarness {
    /**
     * Runs one full login and returns the auth payload. The first answerScreens comes before the
     * login command and the second finishes the sign-in. After that the last script message must
     * be of type "auth". Its "data" is itself a JSON string, so it is parsed a second time.
     */
    private JSONObject login() throws Exception {
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        answerScreens();
        async("login", "facebook");
        assertTrue(FacebookLoginUi.getInstance(activity).dialog.isShowing());
        answerScreens();
        JSONObject msg = new JSONObject(lastScript());
        assertEquals("auth", msg.getString("type"));
        return new JSONObject(msg.getString("data"));
    }

    /**
     * Posts an answer to one of the UI's handlers the way a game server reply arrives: the JSON
     * goes through CommonUtil.encode and is sent as bytes in obj, with what as the outcome code.
     * idle lets the handler run before the caller asserts. In these tests, what -2 with
     * {"code":"2"} gives TOKEN_EXPIRED and what -1 gives HTTP_VAL_ERR.
     */
    private void answer(android.os.Handler h, int what, String json) {
        h.sendMessage(h.obtainMessage(what, CommonUtil.encode(json).getBytes()));
        idle();
    }

    @Test
    public void loginFromTheStartGivesTheServersAccount() throws Exception {
        JSONObject data = login();
        // The server keeps each account under "facebook_" plus the Facebook user id, as {nickname,
        // userid, token}, and the payload must match it field by field.
        String[] acc = server.accounts.get("facebook_" + data.getString("cpuid"));
        assertEquals("0", data.getString("logintype"));
        assertEquals("facebook", data.getString("cpid"));
        assertEquals(acc[0], data.getString("nickname"));
        assertEquals(acc[1], data.getString("userid"));
        assertEquals(acc[2], data.getString("token"));
        assertEquals(data.getString("cpuid"), FBEntry.mUserid);
        // A finished login drops the dialog, so the instance holds null afterwards.
        assertNull(FacebookLoginUi.getInstance(activity).dialog);
    }

    @Test
    public void loginAfterTheActivityIsRecreatedUsesTheNewOne() throws Exception {
        login();
        // The field is reassigned so that getInstance(activity) and the final check see the
        // recreated activity; the logout comes before the second login.
        activity = controller.recreate().get();
        async("logout", "facebook");
        login();
        // The dialog's context wraps an activity, so its base context must be the new activity and
        // not the one destroyed by recreate.
        assertSame(activity, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void closeButtonShowsAfterFourSecondsAndReportsClose() {
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        async("login", "facebook");
        AlertDialog dialog = FacebookLoginUi.getInstance(activity).dialog;
        View close = dialog.findViewById(R.id.btnclose);
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, close.getVisibility());
        // No answerScreens here, so the sign-in stays pending. At three seconds the button is
        // still hidden, and the next second crosses the four-second mark that shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Clicking close dismisses the dialog and tells the script that the login was closed.
        close.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("{\"type\":\"close\",\"cmd\":\"login\"}", lastScript());
    }

    @Test
    public void refusalsToastTheReasonAndResetTheLogin() throws Exception {
        String fail = activity.getString(R.string.sdk_login_fail);
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        answerScreens();
        async("login", "facebook");
        // the sign-in screen gives an empty token, which the game server refuses
        ShadowActivity.IntentForResult r = shadowOf((Activity) activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.REQUEST_CODE, r.requestCode);
        r.intent.putExtra(FacebookActivity.EXTRA_TOKEN, "");
        shadowOf((Activity) activity).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
        idle();
        // The toast is the sdk_login_fail text with the reason code appended. The refusal also
        // undoes the sign-in: the user id, token and dialog are cleared, and the script gets a
        // close message.
        assertEquals(fail + "TOKEN_EMPTY", ShadowToast.getTextOfLatestToast());
        assertEquals("", FBEntry.mUserid);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FacebookLoginUi.getInstance(activity).dialog);
        assertEquals("{\"type\":\"close\",\"cmd\":\"login\"}", lastScript());

        FacebookLoginUi ui = FacebookLoginUi.getInstance(activity);
        // mUserid is set to a non-empty value before each answer, so its reset to "" shows that
        // the handler ran.
        FBEntry.mUserid = "x";
        answer(ui.loginResponseHandler, -2, "{\"code\":\"2\"}");
        assertEquals(fail + "TOKEN_EXPIRED", ShadowToast.getTextOfLatestToast());
        assertEquals("", FBEntry.mUserid);
        FBEntry.mUserid = "x";
        // what -1 reports HTTP_VAL_ERR even with an empty body.
        answer(ui.loginResponseHandler, -1, "");
        assertEquals(fail + "HTTP_VAL_ERR", ShadowToast.getTextOfLatestToast());
        assertEquals("", FBEntry.mUserid);
    }

    @Test
    public void unreadableAccountAnswerAsksAgainOrResets() throws Exception {
        // The first token is kept to show that the retry gets a different one.
        String first = login().getString("token");
        FacebookLoginUi ui = FacebookLoginUi.getInstance(activity);
        // An answer on uiHandler that isn't JSON makes the UI ask with a popup instead of failing
        // at once.
        answer(ui.uiHandler, -2, "not json");
        AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sdk_pop_title), shadowOf(pop).getTitle().toString());
        assertEquals(activity.getString(R.string.sdk_pop_fail_body), shadowOf(pop).getMessage().toString());
        // The positive button retries the account request. The popup closes, and exactly one more
        // script message follows the first login's auth, carrying a new token for the same
        // Facebook user.
        pop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(pop.isShowing());
        assertEquals(2, script().size());
        JSONObject again = new JSONObject(new JSONObject(lastScript()).getString("data"));
        assertFalse(first.equals(again.getString("token")));
        assertEquals(FBEntry.mUserid, again.getString("cpuid"));

        // This answer is JSON but its "u" is empty, and the test expects a popup for it too. Its
        // negative button ends the login with a close message and clears the user id and the
        // access token.
        answer(ui.uiHandler, -2, "{\"uid\":\"n\",\"u\":\"\",\"p\":\"t\"}");
        pop = ShadowAlertDialog.getLatestAlertDialog();
        pop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("{\"type\":\"close\",\"cmd\":\"login\"}", lastScript());
        assertEquals("", FBEntry.mUserid);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginForPayOrBindAnswersRightAfterTheCheck() throws Exception {
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        answerScreens();
        // loginForPay starts the Facebook sign-in check; answerScreens then completes it, and the
        // payload reports logintype "4" without a nickname.
        FBEntry.loginForPay(activity);
        idle();
        answerScreens();
        JSONObject data = new JSONObject(new JSONObject(lastScript()).getString("data"));
        assertEquals("4", data.getString("logintype"));
        assertEquals("facebook", data.getString("cpid"));
        assertEquals(FBEntry.mUserid, data.getString("cpuid"));
        assertFalse(data.has("nickname"));
        // The check leaves no account data on the server: the entry under the key is an empty
        // array.
        assertEquals(0, server.accounts.get("facebook_" + FBEntry.mUserid).length);
        // With the sign-in already done, loginForBnd answers after idle alone, with logintype "8".
        FBEntry.loginForBnd(activity);
        idle();
        assertEquals("8", new JSONObject(new JSONObject(lastScript()).getString("data")).getString("logintype"));
        assertEquals(0, server.accounts.get("facebook_" + FBEntry.mUserid).length);
    }

    @Test
    public void roleInfoAfterLoginAndLogout() throws Exception {
        // RoleInfo fields are static, so roleId is set to a marker to see whether an upload before
        // login changes it, which it must not.
        RoleInfo.roleId = "none";
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"roleBalance1\":\"99\"}";
        async("uploadUserInfo", role);
        assertEquals("none", RoleInfo.roleId);

        JSONObject data = login();
        // a new account ("iscreate" "1") reports its creation
        assertEquals(data.getString("userid"), RoleInfo.roleId);
        assertEquals("0", RoleInfo.roleBalance);
        async("uploadUserInfo", role);
        assertEquals("r1", RoleInfo.roleId);
        assertEquals("Hero", RoleInfo.roleName);
        assertEquals("12", RoleInfo.roleLevel);
        assertEquals("99", RoleInfo.roleBalance);
        // roleServName is not in the uploaded JSON, so the "s0" it holds comes from the login and
        // not from this upload.
        assertEquals("s0", RoleInfo.roleServName);

        assertNotNull(AccessToken.getCurrentAccessToken());
        // Logout clears the current AccessToken that the login set.
        async("logout", "facebook");
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
