package com.jh.adapters;

import static magic.wizard.roguelike.games.AppLauncher.received;
import static magic.wizard.roguelike.games.AppLauncher.zone;
import static magic.wizard.roguelike.games.AppLauncher.putZonesFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.controllers.DAUBannerController;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

/**
 * The game's ad requests through AdsManager on the zones of assets/ads_config.json for IronSource
 * (demand-only) and Unity Ads, banner 4000 (IronSource is_banner, on the banner zone's controller),
 * interstitial 4001 (IronSource is_inter at 0.3, Unity
 * interstitial-to-video unity_inter_video at 0.2, Unity unity_inter at 0.1) and video 4004
 * (IronSource is_video at 0.6, Unity unity_video at 0.5), and for LevelPlay, interstitial 5001
 * (lp_inter) and video 5004 (client-side bid of the rewarded video of app key lp_app_key). The game
 * is served by the first zone of each type, so a test puts its zones first.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceUnityAdsTest {

    /**
     * Runs both before and after each test, so state left by other test classes is cleared too.
     */
    @Before
    @After
    public void cleanUp() throws Exception {
        AdNetworkStandIn.reset();
        UnityPlayer.messages.clear();
        // Drops any load parked under type "4"; the timeout test parks one there.
        IronSourceAdsHolder.removeIronSourceAds("4");
        // IronSource keeps its mode (demand-only or LevelPlay) for the process: each test starts
        // with a new manager.
        Field instance = IronSourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The served settings name these zones first for their types; the app then starts. */
    private static void launchWithZones(String... adzIds) {
        putZonesFirst(adzIds);
        AppLauncher.launch();
    }

    private static void refuse(String... units) {
        for (String unit : units) {
            AdNetworkStandIn.refuse(unit, true);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Shows an interstitial; returns the result the game got, after checking it also got the close. */
    private static int showInterstitial() throws Exception {
        UnityPlayer.messages.clear();
        AdsManager.getInstance().showInterstitial();
        idle(1);
        // Exactly one close must arrive for each show. Only the first result is read.
        assertEquals(1, received("showInterstitialClose").size());
        return received("showInterstitialResult").get(0).getInt("result");
    }

    /** Shows a rewarded video; returns the afterVideo result for this flag. */
    private static int showVideo(int videoFlag) throws Exception {
        UnityPlayer.messages.clear();
        AdsManager.getInstance().showVideo(videoFlag);
        idle(1);
        JSONObject afterVideo = received("afterVideo").get(0);
        // afterVideo must echo the flag passed to showVideo.
        assertEquals(videoFlag, afterVideo.getInt("videoFlag"));
        return afterVideo.getInt("result");
    }

    @Test
    public void ironSourceDemandOnlyInterstitialAndVideoShowWithTheirCallbacks() throws Exception {
        // With the Unity units refused, only IronSource demand-only can fill zones 4001 and 4004.
        refuse("unity_inter", "unity_inter_video", "unity_video");
        launchWithZones("4001", "4004");
        idle(1);

        assertTrue(IronSourceManager.getInstance().isDemandMode());
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertEquals(1, showInterstitial());
        assertTrue(AdsManager.getInstance().isVideoReady());
        assertEquals(1, showVideo(7));
    }

    @Test
    public void levelPlayInterstitialAndRewardedVideoShowAndReportTheirRevenue() throws Exception {
        AdNetworkStandIn.setPrice("lp_inter", 0.7);
        AdNetworkStandIn.setPrice("lp_app_key", 1.5);
        launchWithZones("5001", "5004");
        idle(1);

        assertTrue(IronSourceManager.getInstance().isMediationMode());
        assertEquals(1, showInterstitial());
        // The reported ecpm equals the price set for lp_inter.
        assertEquals(0.7, received("AdECPMCallBack").get(0).getDouble("ecpm"), 0.0);
        assertEquals(1, showVideo(3));
        // showVideo cleared the messages, so the first AdECPMCallBack here is the video's own,
        // with adzType 4.
        JSONObject ecpm = received("AdECPMCallBack").get(0);
        assertEquals(4, ecpm.getInt("adzType"));
        assertEquals(1.5, ecpm.getDouble("ecpm"), 0.0);
    }

    @Test
    public void unityAdsInterstitialsAndVideoShowWithTheirCallbacks() throws Exception {
        // With the IronSource units refused, only the Unity placements can fill.
        refuse("is_inter", "is_video");
        launchWithZones("4001", "4004");
        idle(1);

        // The interstitial-to-video placement (0.2) shows first; refused from now on, it does not
        // load again after its close, and the interstitial placement (0.1) shows next.
        refuse("unity_inter_video");
        assertEquals(1, showInterstitial());
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertEquals(1, showInterstitial());
        assertEquals(1, showVideo(5));
    }

    @Test
    public void levelPlayVideoLoadThatTimesOutIsParkedAndServesTheNextRequest() throws Exception {
        // 70 s is longer than the 30 s request timeout, so this load can only finish after the
        // request gave up.
        AdNetworkStandIn.setDelay("lp_app_key", 70 * 1000L);
        launchWithZones("5004");

        // 31 s passes the 30 s timeout but not the 70 s load.
        idle(31);
        AdCacheHolder parked = IronSourceAdsHolder.getIronSourceAds("4");
        assertNotNull("the zone's request timed out after 30 s and its load is parked", parked);
        assertFalse(AdsManager.getInstance().isVideoReady());
        // 31 + 40 = 71 s of app time, past the load's 70 s.
        idle(40);
        assertTrue("the load answered at 70 s into the parked holder", parked.isLoadAds());
        assertFalse(AdsManager.getInstance().isVideoReady());

        // A new game screen asks again: the parked ad serves it at once, though a load takes 70 s.
        AppLauncher.launch();
        idle(1);
        assertTrue(AdsManager.getInstance().isVideoReady());
        // Serving the request takes the parked holder out.
        assertNull(IronSourceAdsHolder.getIronSourceAds("4"));
        assertEquals(1, showVideo(4));
    }

    @Test
    public void unityPlacementWithoutSecondPartIsRefusedWithoutException() throws Exception {
        refuse("is_video", "unity_video");
        AdPlatConfig noPlacement = new AdPlatConfig();
        noPlacement.platId = 64201;
        // adIdVals has no second part for the placement. The zone must then report not ready and
        // answer result 0, with no exception.
        noPlacement.adIdVals = "unity_game";
        zone("4004").outAdPlatDistribConfigs.add(noPlacement);
        launchWithZones("4004");
        idle(1);

        assertFalse(AdsManager.getInstance().isVideoReady());
        assertEquals(0, showVideo(2));
    }

    @Test
    public void ironSourceBannerShowsInItsZoneAndReportsItsClick() throws Exception {
        Activity game = AppLauncher.launch();
        FrameLayout bannerRoot = new FrameLayout(game);
        // Full width and wrapped height, added over the game's content.
        game.addContentView(bannerRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final List<String> seen = new ArrayList<>();
        DAUBannerController banner = new DAUBannerController(bannerRoot);
        banner.setAdConfig(zone("4000"), "banner", new AdListeners.AdListenerCallback() {
            public void onAdLoaded(AdapterBase a) {
                seen.add("loaded");
            }

            public void onAdFailedToLoad(AdapterBase a, String error) {
            }

            public void onAdBidPrice(AdapterBase a) {
            }

            public void onAdStarted(AdapterBase a) {
                seen.add("shown");
            }

            public void onAdClicked(AdapterBase a) {
                seen.add("clicked");
            }

            public void onAdClosed(AdapterBase a) {
            }

            public void onAdShowFailed(AdapterBase a, int code, String message) {
            }
        });
        banner.init(game);
        banner.show();

        // The rotations run on the controller's own thread; the first request starts the SDK and
        // the rotation after the all-failed retry (2 s) loads the banner.
        for (int i = 0; i < 300 && !seen.contains("shown"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("loaded", seen.get(0));
        assertEquals("shown", seen.get(1));
        // The demand-only banner layout is the root's first child, and the ad view is its first
        // child.
        ISDemandOnlyBannerLayout shown = (ISDemandOnlyBannerLayout) bannerRoot.getChildAt(0);
        View ad = shown.getChildAt(0);
        ad.performClick();
        assertEquals("clicked", seen.get(2));
        banner.close();
    }
}
