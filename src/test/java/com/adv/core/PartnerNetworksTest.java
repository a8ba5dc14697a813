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

/**
 * The game's ad requests through AdsManager served by Vungle, InMobi, Bigo, Five/LINE, Fyber and
 * Google, from the app's start with the zones of assets/ads_config.json. Each test keeps one
 * network's units and has the stand-ins refuse every other unit of the zones.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerNetworksTest {

    @After
    public void cleanUp() {
        AdNetworkStandIn.reset();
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

    /** Starts the app and waits until the zones' loads (waterfall from 7 s, one platform per 3 s) are done. */
    private static void launchAndLoad() {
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
    public void vungleRewardedVideoShowsAndRewards() throws Exception {
        serveOnly("vungle_app", "vungle_video");
        launchAndLoad();
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(3);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(1, afterVideo.size());
        assertEquals(3, afterVideo.get(0).getInt("videoFlag"));
        assertEquals(1, afterVideo.get(0).getInt("result"));
    }

    @Test
    public void fiveInterstitialAndLineVideoShowWithTheirCallbacks() throws Exception {
        serveOnly("five_app", "five_inter", "line_video");
        launchAndLoad();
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
        launchAndLoad();
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(6);
        idle(1);

        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(6, afterVideo.getInt("videoFlag"));
        assertEquals(1, afterVideo.getInt("result"));
    }
}
