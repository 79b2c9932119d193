/*
 * Plays the host for the app under Robolectric: clears the process-wide state a real start would
 * not have, starts the stand-in game server, builds the launcher activity with the app's
 * Application, sends script calls, runs the main looper until the app is quiet, and answers
 * activities started for result as the OS and the stand-in screens would.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivador.ServerConfig;

import gameserver.GameServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public abstract class AppHarness {
    private static final String[] SINGLETONS = {"com.brivador.AdMobEntry", "com.brivador.DevToDevEntry",
            "com.brivador.FacebookEntry", "com.brivador.GameAnalyticsEntry", "com.brivador.FacebookLoginUi",
            "com.brivador.LoginManager2", "com.brivador.GooglePayProcessor", "com.brivador.CommonInfo"};

    protected GameServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    private ShadowActivity.IntentSenderRequest answeredBuy;

    @Before
    public void startApp() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.android.inf.ref.facebook.FBEntry.mUserid = null;
        com.android.inf.ref.google.GOOGLEEntry.mUserid = null;
        com.facebook.login.LoginManager.getInstance().logOut();
        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(null, null).signOut();
        Cocos2dxLuaJavaBridge.received.clear();
        com.gameanalytics.sdk.GameAnalytics.events.clear();
        com.devtodev.core.DevToDev.events.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        server = new GameServer(ServerConfig.baseUrl);
        idle();
    }

    @After
    public void stopApp() throws Exception {
        server.stop();
    }

    protected String sync(String cmd, String data) {
        String answer = FuncFromNative.nativeCallSync(cmd, data);
        idle();
        return answer;
    }

    protected void async(String cmd, String args) {
        FuncFromNative.nativeCallAsync(cmd, args, 1);
        idle();
    }

    /** Runs the main looper until it and the app's worker threads have been quiet for 300 ms. */
    protected void idle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < end; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || workerAlive();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The app's worker threads (HTTP requests, billing calls, order uploads) carry default names. */
    private static boolean workerAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Returns each activity started for result, and the store's buy screen, with RESULT_OK and its own intent. */
    protected void answerScreens() {
        ShadowActivity sa = shadowOf((Activity) activity);
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                // the player allows what the app asks
                String[] names = r.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(activity.getApplication()).grantPermissions(names);
                r.intent.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            }
            sa.receiveResult(r.intent, Activity.RESULT_OK, r.intent);
            idle();
        }
        ShadowActivity.IntentSenderRequest buy = sa.getLastIntentSenderRequest();
        if (buy != null && buy != answeredBuy) {
            answeredBuy = buy;
            Intent screen = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
            sa.callOnActivityResult(buy.requestCode, Activity.RESULT_OK, screen);
            idle();
        }
    }

    protected List<String> script() {
        return Cocos2dxLuaJavaBridge.received;
    }

    protected String lastScript() {
        return script().isEmpty() ? "" : script().get(script().size() - 1);
    }
}
