package com.adv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdNetworkStandIn;
import standin.BidServerStandIn;

/**
 * The game's ad requests through AdsManager served by Vungle, InMobi, Bigo, Five/LINE, Fyber and
 * Google, from the app's start with their zones of assets/ads_config.json: interstitial zone 3001
 * (Five five_inter), video zone 3004 (waterfall Vungle vungle_video at 2.0, LINE line_video at 1.5,
 * Fyber fyber_video at 1.0, Vungle S2S vungle_s2s_video). Each test keeps one network's units and
 * has the stand-ins refuse every other unit of the zones.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerNetworksTest {

    @After
    public void cleanUp() {
        AdNetworkStandIn.reset();
        BidServerStandIn.reset();
        UnityPlayer.messages.clear();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Every unit id of the zones but these is refused (ids are the parts of adIdVals). */
    private static void serveOnly(String... units) {
        List<String> kept = Arrays.asList(units);
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            List<AdPlatConfig> platforms = new ArrayList<>(zone.adPlatDistribConfigs);
            platforms.addAll(zone.outAdPlatDistribConfigs);
            for (AdPlatConfig platform : platforms) {
                for (String id : platform.adIdVals.split(",")) {
                    if (!kept.contains(id)) {
                        AdNetworkStandIn.refuse(id, true);
                    }
                }
            }
        }
    }

    /**
     * The served settings name these zones first for their types (the game is served by the first
     * zone of each type); the app then starts, and the zones' loads (waterfall from 7 s, one
     * platform per 3 s, bids at once) are waited for.
     */
    private static void launchWithZones(String... adzIds) {
        List<AdConfig2> zones = AdsManager.getInstance().getZones();
        for (String adzId : adzIds) {
            for (AdConfig2 zone : new ArrayList<>(zones)) {
                if (zone.adzId.equals(adzId)) {
                    zones.remove(zone);
                    zones.add(0, zone);
                }
            }
        }
        AppLauncher.launch();
        idle(20);
        UnityPlayer.messages.clear();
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

    @Test
    public void vungleRewardedVideosShowTheServerBidAboveTheWaterfallPrice() throws Exception {
        serveOnly("vungle_app", "vungle_video", "vungle_s2s_video");
        AdNetworkStandIn.setPrice("vungle_s2s_video", 2.5);
        launchWithZones("3004");
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(3);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(1, afterVideo.size());
        assertEquals(3, afterVideo.get(0).getInt("videoFlag"));
        assertEquals(1, afterVideo.get(0).getInt("result"));
        assertTrue(BidServerStandIn.notices().toString(), BidServerStandIn.notices().get(0).startsWith("win/vungle_s2s_video-"));
    }

    @Test
    public void fiveInterstitialAndLineVideoShowWithTheirCallbacks() throws Exception {
        serveOnly("five_app", "five_inter", "line_video");
        launchWithZones("3001", "3004");
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(4);
        idle(1);

        assertEquals(1, received("showInterstitialResult").get(0).getInt("result"));
        assertEquals(1, received("showInterstitialClose").size());
        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(4, afterVideo.getInt("videoFlag"));
        assertEquals(1, afterVideo.getInt("result"));
    }

    @Test
    public void fyberRewardedVideoShowsAndRewards() throws Exception {
        serveOnly("fyber_app", "fyber_video");
        launchWithZones("3004");
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(6);
        idle(1);

        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(6, afterVideo.getInt("videoFlag"));
        assertEquals(1, afterVideo.getInt("result"));
    }
}
