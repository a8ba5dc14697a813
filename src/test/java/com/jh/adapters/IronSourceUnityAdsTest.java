package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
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
 * The IronSource (demand-only), LevelPlay and Unity Ads platforms of assets/ads_config.json, called
 * as the game calls AdsManager. Each test refuses the other networks' units so that the family
 * under test serves the zones; IronSource runs demand-only or LevelPlay mediation, whichever app
 * key starts first, so refusing one app key leaves the other mode.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceUnityAdsTest {
    private static final String[] MAX_UNITS = {"max_inter_a", "max_inter_b", "max_video_a", "max_video_b"};
    private static final String[] UNITY_UNITS = {"unity_inter", "unity_inter_video", "unity_video"};

    @Before
    @After
    public void cleanUp() throws Exception {
        AdNetworkStandIn.reset();
        UnityPlayer.messages.clear();
        IronSourceAdsHolder.removeIronSourceAds("4");
        // The IronSource mode is kept for the process: each test starts with a new manager.
        Field instance = IronSourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void refuse(String... units) {
        for (String unit : units) {
            AdNetworkStandIn.refuse(unit, true);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<JSONObject> received(String callback) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals(callback)) {
                found.add(new JSONObject(message[2]));
            }
        }
        return found;
    }

    /** Shows an interstitial; returns the result the game got, after checking it also got the close. */
    private static int showInterstitial() throws Exception {
        UnityPlayer.messages.clear();
        AdsManager.getInstance().showInterstitial();
        idle(1);
        assertEquals(1, received("showInterstitialClose").size());
        return received("showInterstitialResult").get(0).getInt("result");
    }

    /** Shows a rewarded video; returns the afterVideo result for this flag. */
    private static int showVideo(int videoFlag) throws Exception {
        UnityPlayer.messages.clear();
        AdsManager.getInstance().showVideo(videoFlag);
        idle(1);
        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(videoFlag, afterVideo.getInt("videoFlag"));
        return afterVideo.getInt("result");
    }

    @Test
    public void ironSourceDemandOnlyInterstitialAndVideoShowWithTheirCallbacks() throws Exception {
        refuse(MAX_UNITS);
        refuse(UNITY_UNITS);
        refuse("lp_app_key");
        AppLauncher.launch();
        idle(1);

        assertTrue(IronSourceManager.getInstance().isDemandMode());
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertEquals(1, showInterstitial());
        assertTrue(AdsManager.getInstance().isVideoReady());
        assertEquals(1, showVideo(7));
    }

    @Test
    public void levelPlayInterstitialAndRewardedVideoShowAndReportTheirRevenue() throws Exception {
        refuse(MAX_UNITS);
        refuse(UNITY_UNITS);
        refuse("is_app_key");
        AdNetworkStandIn.setPrice("lp_inter", 0.7);
        AdNetworkStandIn.setPrice("lp_app_key", 1.5);
        AppLauncher.launch();
        idle(1);

        assertTrue(IronSourceManager.getInstance().isMediationMode());
        assertEquals(1, showInterstitial());
        assertEquals(0.7, received("AdECPMCallBack").get(0).getDouble("ecpm"), 0.0);
        assertEquals(1, showVideo(3));
        JSONObject ecpm = received("AdECPMCallBack").get(0);
        assertEquals(4, ecpm.getInt("adzType"));
        assertEquals(1.5, ecpm.getDouble("ecpm"), 0.0);
    }

    @Test
    public void unityAdsInterstitialsAndVideoShowWithTheirCallbacks() throws Exception {
        refuse(MAX_UNITS);
        refuse("is_app_key", "lp_app_key");
        AppLauncher.launch();
        idle(1);

        // The interstitial-to-video placement (price 0.2) shows first; refused from now on, it does
        // not come back after its close, and the interstitial placement shows next.
        refuse("unity_inter_video");
        assertEquals(1, showInterstitial());
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertEquals(1, showInterstitial());
        assertEquals(1, showVideo(5));
    }

    @Test
    public void levelPlayVideoLoadThatTimesOutIsParkedAndServesTheNextRequest() throws Exception {
        refuse(MAX_UNITS);
        refuse(UNITY_UNITS);
        refuse("is_app_key");
        AdNetworkStandIn.setDelay("lp_app_key", 70 * 1000L);
        AppLauncher.launch();

        idle(31);
        AdCacheHolder parked = IronSourceAdsHolder.getIronSourceAds("4");
        assertNotNull("the zone's request timed out after 30 s and its load is parked", parked);
        assertFalse(AdsManager.getInstance().isVideoReady());
        idle(40);
        assertTrue("the load answered at 70 s into the parked holder", parked.isLoadAds());
        assertFalse(AdsManager.getInstance().isVideoReady());

        // A new game screen asks again: the parked ad serves it at once, though a load takes 70 s.
        AppLauncher.launch();
        idle(1);
        assertTrue(AdsManager.getInstance().isVideoReady());
        assertNull(IronSourceAdsHolder.getIronSourceAds("4"));
        assertEquals(1, showVideo(4));
    }

    @Test
    public void unityPlacementWithoutSecondPartIsRefusedWithoutException() throws Exception {
        refuse(MAX_UNITS);
        refuse(UNITY_UNITS);
        refuse("is_app_key", "lp_app_key");
        AdPlatConfig noPlacement = new AdPlatConfig();
        noPlacement.platId = 64201;
        noPlacement.adIdVals = "unity_game";
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            if (zone.adzType == 4) {
                zone.outAdPlatDistribConfigs.add(noPlacement);
            }
        }
        AppLauncher.launch();
        idle(1);

        assertFalse(AdsManager.getInstance().isVideoReady());
        assertEquals(0, showVideo(2));
    }
}
