/*
 * The game's Application: hands each application-level call to the SDK facades, and starts
 * GameAnalytics and Google Play billing's modules.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.inf.ref.admob.ADMOBEntry;
import com.android.inf.ref.dev.DEVEntry;
import com.android.inf.ref.facebook.FBEntry;
import com.brivador.GameAnalyticsEntry;
import com.brivador.GooglePayProcessor;

public class AppApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first so the Application's own context is set before the
        // entries use it; the three entries are called in the same order here and in every later
        // callback.
        super.attachBaseContext(base);
        FBEntry.attachBaseContext(this, base);
        ADMOBEntry.attachBaseContext(this, base);
        DEVEntry.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FBEntry.appInit(this);
        ADMOBEntry.appInit(this);
        DEVEntry.appInit(this);
        // GameAnalyticsEntry and GooglePayProcessor are started only here, after the three
        // entries' appInit, and get none of the other lifecycle callbacks.
        GameAnalyticsEntry.initSafely(this);
        GooglePayProcessor.initSdkSafely(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FBEntry.onConfigurationChanged(this, newConfig);
        ADMOBEntry.onConfigurationChanged(this, newConfig);
        DEVEntry.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FBEntry.onTrimMemory(level);
        ADMOBEntry.onTrimMemory(level);
        DEVEntry.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FBEntry.onLowMemory();
        ADMOBEntry.onLowMemory();
        DEVEntry.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so the teardown passed to the entries below cannot be relied on to run.
        super.onTerminate();
        FBEntry.onTerminate(this);
        ADMOBEntry.onTerminate(this);
        DEVEntry.onTerminate(this);
    }
}
