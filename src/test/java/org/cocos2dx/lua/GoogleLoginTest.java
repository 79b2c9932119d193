/*
 * Robolectric tests of the Google login through the same script commands as the Facebook tests.
 * Here LoginManager2 holds the dialog, GOOGLEEntry.mUserid holds the signed-in user, and the
 * sign-in screen is started with request code 6689. The tests check the server's account in the
 * auth payload and reuse of the cached Google account. They also cover the fallback to a new
 * sign-in when the cached login fails, cancellation, and logout after the activity is recreated.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.inf.ref.google.GOOGLEEntry;
import com.brivador.LoginManager2;
import com.brivador.ServerConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.hun.khans.R;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest extends AppHarness {
    private ShadowActivity screens() {
        return shadowOf((Activity) activity);
    }

    private JSONObject login() throws Exception {
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        answerScreens();
        async("login", "google");
        assertTrue(LoginManager2.getInstance(activity).dialog.isShowing());
        // peek leaves the screen request queued, so the following answerScreens can still answer
        // it.
        assertEquals(6689, screens().peekNextStartedActivityForResult().requestCode);
        answerScreens();
        JSONObject msg = new JSONObject(lastScript());
        assertEquals("auth", msg.getString("type"));
        return new JSONObject(msg.getString("data"));
    }

    @Test
    public void loginFromTheStartGivesTheServersAccount() throws Exception {
        JSONObject data = login();
        String[] acc = server.accounts.get("google_" + data.getString("cpuid"));
        assertEquals("google", data.getString("cpid"));
        assertEquals("0", data.getString("logintype"));
        assertEquals(acc[0], data.getString("nickname"));
        assertEquals(acc[1], data.getString("userid"));
        assertEquals(acc[2], data.getString("token"));
        assertEquals(data.getString("cpuid"), GOOGLEEntry.mUserid);
        assertNull(LoginManager2.getInstance(activity).dialog);
    }

    @Test
    public void cachedAccountFirstAndNewSignInWhenItFails() throws Exception {
        String cpuid = login().getString("cpuid");
        // With a cached account, the second login starts no screen and sends a second auth with
        // the same user id.
        async("login", "google");
        assertNull(screens().peekNextStartedActivityForResult());
        assertEquals(2, script().size());
        assertEquals(cpuid, new JSONObject(new JSONObject(lastScript()).getString("data")).getString("cpuid"));

        // Once the server is stopped, the cached login fails with HTTP_VAL_ERR, sends nothing to
        // the script, clears the user id and starts a new sign-in screen.
        server.stop();
        async("login", "google");
        assertEquals(activity.getString(R.string.sdk_login_fail) + "HTTP_VAL_ERR", ShadowToast.getTextOfLatestToast());
        assertEquals("", GOOGLEEntry.mUserid);
        assertEquals(2, script().size());
        assertEquals(6689, screens().peekNextStartedActivityForResult().requestCode);
        // A new server on the same base URL lets the pending sign-in finish, which adds the third
        // message for the same user.
        server = new GameServer(ServerConfig.baseUrl);
        answerScreens();
        assertEquals(3, script().size());
        assertEquals(cpuid, GOOGLEEntry.mUserid);
    }

    @Test
    public void signInWithoutAccountFailsTheLogin() {
        FuncFromNative.nativeCallAsync("setGCallback", "", 1);
        answerScreens();
        async("login", "google");
        ShadowActivity.IntentForResult r = screens().getNextStartedActivityForResult();
        // A canceled result with no data makes the toast show SIGN_IN_CANCELLED. No new screen is
        // started, and the login closes.
        screens().receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("ERROR CODE:" + GoogleSignIn.SIGN_IN_CANCELLED, ShadowToast.getTextOfLatestToast());
        assertEquals("", GOOGLEEntry.mUserid);
        assertNull(LoginManager2.getInstance(activity).dialog);
        assertNull(screens().peekNextStartedActivityForResult());
        assertEquals("{\"type\":\"close\",\"cmd\":\"login\"}", lastScript());
    }

    @Test
    public void logoutForgetsTheCachedAccountAndLoginFollowsARecreatedActivity() throws Exception {
        login();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        activity = controller.recreate().get();
        async("logout", "google");
        // Logout forgets the cached Google account even though the activity was recreated after
        // sign-in.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        login();
        // As in the Facebook test, the new dialog must be built on the recreated activity.
        assertSame(activity, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
