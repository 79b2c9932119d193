/*
 * Checks how the script's submitEvent, uploadUserInfo and reportPurchase commands reach
 * GameAnalytics and DevToDev, read back through each SDK's static events list. A levelup at level
 * 4 completes 4 and starts 5. reg starts the tutorial and level 1 and sets the ga_tutorial and
 * tutorial prefs, after which end_tutorial only completes it, while end_tutorial with no reg
 * before it sends the start first. Purchases reach both SDKs unless the dev_p_event_disable pref
 * is 1. Start-up logs each SDK's configured key, and GameAnalytics sessions follow pause and
 * resume.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivador.CommonUtil;
import com.devtodev.core.DevToDev;
import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppHarness {
    /**
     * Both event lists are static, so each test clears them before the calls it checks; startApp
     * clears them before building the activity, which leaves only the start-up events for the last
     * test.
     */
    private void clear() {
        GameAnalytics.events.clear();
        DevToDev.events.clear();
    }

    @Test
    public void levelupAndUserInfoReachBothSdks() {
        clear();
        async("submitEvent", "{\"cmd\":\"submitEvent\",\"evname\":\"levelup\",\"roleId\":\"r1\",\"roleLevel\":\"4\"}");
        async("uploadUserInfo", "{\"evname\":\"x\",\"roleId\":\"r1\"}");
        assertEquals(Arrays.asList("progression:Complete:levelup:4", "progression:Start:levelup:5"), GameAnalytics.events);
        assertEquals(Arrays.asList("user:r1", "level:4", "levelUp:4", "custom:levelup:{roleId=r1, roleLevel=4}",
                "custom:uinfo:{roleId=r1}"), DevToDev.events);
    }

    @Test
    public void tutorialStartsOnceAndEndsAfterReg() {
        clear();
        async("submitEvent", "{\"evname\":\"reg\"}");
        assertEquals(Arrays.asList("progression:Start:tutorial", "progression:Start:levelup:1"), GameAnalytics.events);
        assertEquals(Arrays.asList("tutorial:-1", "custom:reg:{}"), DevToDev.events);
        // reg leaves both prefs at 1, and the end_tutorial that follows sends no second start,
        // unlike in the next test where no reg came first.
        assertEquals("1", CommonUtil.getPref(activity, "ga_tutorial", ""));
        assertEquals("1", CommonUtil.getPref(activity, "tutorial", ""));
        clear();
        async("submitEvent", "{\"evname\":\"end_tutorial\"}");
        assertEquals(Arrays.asList("progression:Complete:tutorial"), GameAnalytics.events);
        assertEquals(Arrays.asList("tutorial:-2", "custom:end_tutorial:{}"), DevToDev.events);
    }

    @Test
    public void endTutorialWithoutRegSendsTheStartFirst() {
        clear();
        async("submitEvent", "{\"evname\":\"end_tutorial\"}");
        assertEquals(Arrays.asList("progression:Start:tutorial", "progression:Complete:tutorial"), GameAnalytics.events);
        assertEquals(Arrays.asList("tutorial:-1", "tutorial:-2", "custom:end_tutorial:{}"), DevToDev.events);
    }

    @Test
    public void purchaseIsReportedUnlessDisabled() throws Exception {
        // productData is encoded with CommonUtil.encode, while purchaseData is sent both as a JSON
        // object and as that object quoted into a string, and both forms must give the same
        // reports.
        String product = CommonUtil.encode("{\"orderId\":\"A1\"}");
        String info = "{\"price\":\"0.99\",\"chargetype\":\"gem\"}";
        for (String purchase : new String[]{info, org.json.JSONObject.quote(info)}) {
            clear();
            async("reportPurchase", "{\"productData\":\"" + product + "\",\"purchaseData\":" + purchase + "}");
            assertEquals(1, GameAnalytics.events.size());
            // The amount is matched with \d+ rather than a fixed value; the item id joins the
            // package, chargetype and price as com.hun.khans_gem_0.99, and A1 comes from the
            // encoded orderId.
            assertTrue(GameAnalytics.events.get(0), GameAnalytics.events.get(0).matches(
                    "business:USD:\\d+:com\\.hun\\.khans_gem_0\\.99:A1:cart"));
            assertEquals(Arrays.asList("payment:A1:0.99:com.hun.khans_gem_0.99:USD"), DevToDev.events);
        }
        CommonUtil.putPref(activity, "dev_p_event_disable", "1");
        clear();
        async("reportPurchase", "{\"productData\":\"" + product + "\",\"purchaseData\":" + info + "}");
        assertTrue(GameAnalytics.events.isEmpty());
        assertTrue(DevToDev.events.isEmpty());
    }

    @Test
    public void sdksStartWithConfigKeysAndSessionsFollowResumeAndPause() {
        // ShadowLog keeps the Log output, so start-up is checked by the line each SDK logs with
        // its configured key.
        assertTrue(ShadowLog.getLogsForTag("GameAnalytics").stream().anyMatch(l -> l.msg.equals("initialize khans_ga_key")));
        assertTrue(ShadowLog.getLogsForTag("DevToDev").stream().anyMatch(l -> l.msg.equals("init khans_dev_id")));
        assertEquals(Arrays.asList("custom:onCreate:{}"), DevToDev.events);
        assertEquals(Arrays.asList("session:start"), GameAnalytics.events);
        controller.pause();
        controller.resume();
        assertEquals(Arrays.asList("session:start", "session:end", "session:start"), GameAnalytics.events);
    }
}
