package com.adv.core;

import static magic.wizard.roguelike.games.AppLauncher.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.utils.SharedStoreHolder;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.AdNetworkStandIn;

/**
 * The game's ad requests through AdsManager, from the app's start with the zones of
 * assets/ads_config.json: interstitial zone 1001 bids on MAX units max_inter_a and max_inter_b,
 * rewarded video zone 1004 has waterfall MAX units max_video_a (price 2.0) and max_video_b (1.0,
 * the exploration start).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @After
    public void cleanUp() {
        AdNetworkStandIn.reset();
        UnityPlayer.messages.clear();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the app and waits until the zones' loads (bids at once, waterfall after 7 + 3 s) are done. */
    private static void launchAndLoad() {
        AppLauncher.launch();
        // 11 s of app time covers the bids loaded at once and the waterfall loaded after 7 + 3 s.
        idle(11);
        // Load messages are dropped so only the show's callbacks are counted.
        UnityPlayer.messages.clear();
    }

    /**
     * Revenue by ad type: 1 for interstitials and 4 for videos in these tests.
     */
    private static double shownRevenue(int adzType) throws Exception {
        for (JSONObject ecpm : received("AdECPMCallBack")) {
            if (ecpm.getInt("adzType") == adzType) {
                return ecpm.getDouble("ecpm");
            }
        }
        throw new AssertionError("no revenue for type " + adzType);
    }

    @Test
    public void interstitialShowsAndClosesWithItsCallbacks() throws Exception {
        launchAndLoad();
        assertTrue(AdsManager.getInstance().isInterstitialReady());

        AdsManager.getInstance().showInterstitial();
        idle(1);

        List<JSONObject> results = received("showInterstitialResult");
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getInt("result"));
        assertEquals(1, received("showInterstitialClose").size());
        assertEquals(1.0, shownRevenue(1), 0.0);
        int result = -1;
        int close = -1;
        for (int i = 0; i < UnityPlayer.messages.size(); i++) {
            String method = UnityPlayer.messages.get(i)[1];
            if (method.equals("showInterstitialResult")) {
                result = i;
            } else if (method.equals("showInterstitialClose")) {
                close = i;
            }
        }
        // The show result reaches the game before the close.
        assertTrue("shown before closed", result < close);
    }

    @Test
    public void rewardedVideoShowsAndGrantsItsReward() throws Exception {
        launchAndLoad();
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(7);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(1, afterVideo.size());
        // The video flag passed to showVideo comes back unchanged.
        assertEquals(7, afterVideo.get(0).getInt("videoFlag"));
        assertEquals(1, afterVideo.get(0).getInt("result"));
    }

    @Test
    public void higherPriceShowsFirstByBidForInterstitialsAndByConfigForWaterfallVideos() throws Exception {
        AdNetworkStandIn.setPrice("max_inter_a", 0.5);
        AdNetworkStandIn.setPrice("max_inter_b", 3.0);
        AdNetworkStandIn.setPrice("max_video_a", 0.2);
        AdNetworkStandIn.setPrice("max_video_b", 0.1);
        launchAndLoad();

        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(1);
        idle(1);

        // Bid units compete on their price, so the 3.0 unit shows, not the 0.5 one.
        assertEquals("max_inter_b bid 3.0", 3.0, shownRevenue(1), 0.0);
        // The waterfall goes by configured price, 2.0 before 1.0, and the revenue reported is the
        // unit's fill price, 0.2.
        assertEquals("max_video_a configured at 2.0", 0.2, shownRevenue(4), 0.0);
    }

    @Test
    public void refusedLoadFallsToTheNextPlatform() throws Exception {
        AdNetworkStandIn.setPrice("max_inter_a", 3.0);
        AdNetworkStandIn.setPrice("max_inter_b", 0.5);
        // The higher bidder refuses, so the 0.5 bid shows.
        AdNetworkStandIn.refuse("max_inter_a", true);
        AdNetworkStandIn.setPrice("max_video_b", 0.1);
        // The first waterfall unit refuses, so the next one, max_video_b, shows at 0.1.
        AdNetworkStandIn.refuse("max_video_a", true);
        launchAndLoad();

        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(2);
        idle(1);

        assertEquals(1, received("showInterstitialResult").get(0).getInt("result"));
        assertEquals(0.5, shownRevenue(1), 0.0);
        assertEquals(1, received("afterVideo").get(0).getInt("result"));
        assertEquals(0.1, shownRevenue(4), 0.0);
    }

    @Test
    public void showWithNothingLoadedReportsFailure() throws Exception {
        // every unit of the zones, of every network
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            for (AdPlatConfig platform : zone.adPlatDistribConfigs) {
                // A platform may list several unit ids, comma-separated.
                for (String unit : platform.adIdVals.split(",")) {
                    AdNetworkStandIn.refuse(unit, true);
                }
            }
        }
        launchAndLoad();
        assertFalse(AdsManager.getInstance().isInterstitialReady());
        assertFalse(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(5);
        idle(1);

        // Nothing loaded: result 0 and no close callback.
        assertEquals(0, received("showInterstitialResult").get(0).getInt("result"));
        assertEquals(0, received("showInterstitialClose").size());
        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(5, afterVideo.getInt("videoFlag"));
        assertEquals(0, afterVideo.getInt("result"));
    }

    @Test
    public void exploredPriceIsKeptSoTheNextGameScreenLoadsAtOnce() {
        launchAndLoad();
        // The explored price is kept under this key; "0" would mean nothing was kept.
        assertEquals("2.0", SharedStoreHolder.getInstance().getString("video678_exploratory_price", "0"));

        // A new game screen: its video zone starts from the kept price, without the 7 s wait.
        AppLauncher.launch();
        // One second is enough where a first start needs eleven.
        idle(1);
        assertTrue(AdsManager.getInstance().isVideoReady());
    }
}
