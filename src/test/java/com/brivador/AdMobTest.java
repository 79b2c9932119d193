/*
 * Checks the rewarded-ad commands sent from the script. A shown ad reports its amount back as
 * showRewardedAd, and a failed load counts in loadFailCount and makes the next show toast and load
 * again. An empty adUnitId toasts, calls made before the entry has started wait with initPending
 * set, and the activity's pause, resume and destroy reach the ad's state.
 */
package com.brivador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lua.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest extends AppHarness {
    /**
     * The data field is itself a JSON string, so the amount sits escaped inside it rather than as
     * a nested object.
     */
    private static final String REWARD = "{\"data\":\"{\\\"amount\\\":\\\"10\\\"}\",\"cmd\":\"showRewardedAd\"}";

    private String text(String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    @Test
    public void rewardReachesTheScript() {
        async("setGCallback", "");
        async("loadRewardedAd", "");
        async("showRewardedAd", "");
        assertEquals(REWARD, lastScript());
    }

    @Test
    public void failedLoadsToastAndReload() {
        AdMobEntry ad = AdMobEntry.getInstance(activity);
        async("loadRewardedAd", "bad-unit");
        assertEquals("bad-unit", ad.adUnitId);
        assertEquals(1, ad.loadFailCount);
        async("showRewardedAd", "");
        assertEquals(text("sdk_admob_load_video_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals("the show reloaded, and that load failed again", 1, ad.loadFailCount);
        assertTrue(script().isEmpty());

        async("loadRewardedAd", "ca-app-pub-1/2");
        assertEquals(0, ad.loadFailCount);
        async("showRewardedAd", "");
        assertEquals(REWARD, lastScript());
        // Once an ad has been shown, a failed load sends a fail for showRewardedAd to the script,
        // while the earlier failures left the script empty.
        async("loadRewardedAd", "bad-unit");
        assertEquals("{\"result\":\"fail\",\"cmd\":\"showRewardedAd\"}", lastScript());
    }

    @Test
    public void noAdUnitToastsAndEarlyCallsWaitForStart() {
        AdMobEntry ad = AdMobEntry.getInstance(activity);
        ad.adUnitId = "";
        async("showRewardedAd", "");
        assertEquals(text("sdk_admob_no_appid"), ShadowToast.getTextOfLatestToast());

        // Clearing the static instance gives an entry that has not started, so the show is held
        // with initPending set until idle lets the start run and replay the load.
        AdMobEntry.instance = null;
        ad = AdMobEntry.getInstance(activity);
        ad.init(activity);
        ad.showRewardedAd();
        assertTrue(ad.initPending);
        idle();
        assertEquals(text("sdk_admob_loading_video"), ShadowToast.getTextOfLatestToast());
        assertTrue("the start replays the load", ad.rewardedVideoAd.isLoaded());
    }

    @Test
    public void lifecycleReachesTheAd() {
        controller.pause();
        assertEquals("paused", AdMobEntry.getInstance(activity).rewardedVideoAd.state);
        controller.resume();
        assertEquals("resumed", AdMobEntry.getInstance(activity).rewardedVideoAd.state);
        controller.pause().stop().destroy();
        assertEquals("destroyed", AdMobEntry.getInstance(activity).rewardedVideoAd.state);
    }
}
