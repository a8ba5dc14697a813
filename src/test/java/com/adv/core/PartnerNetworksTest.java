package com.adv.core;

import static magic.wizard.roguelike.games.AppLauncher.received;
import static magic.wizard.roguelike.games.AppLauncher.putZonesFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.view.NativeBannerView;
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
import java.util.function.BooleanSupplier;

import standin.AdNetworkStandIn;
import standin.BidServerStandIn;

/**
 * The game's ad requests through AdsManager served by Vungle, InMobi, Bigo, Five/LINE, Fyber and
 * Google, from the app's start with their zones of assets/ads_config.json: interstitial zone 3001
 * (Five five_inter), video zone 3004 (waterfall Vungle vungle_video at 2.0, LINE line_video at 1.5,
 * Fyber fyber_video at 1.0, Vungle S2S vungle_s2s_video) and banner zone 3000 (waterfall Google
 * native google_native at 1.0 and Bigo bigo_banner at 0.8; bidding Bigo C2S bigo_c2s_banner,
 * Vungle S2S vungle_s2s_banner and native vungle_native, InMobi S2S banner 331001 and native
 * 332001). Each test keeps one network's units and has the stand-ins refuse every other unit.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerNetworksTest {

    @After
    public void cleanUp() {
        AdsManager.getInstance().hideBanner();
        AdNetworkStandIn.reset();
        BidServerStandIn.reset();
        UnityPlayer.messages.clear();
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that falls
     * due. Nothing waits in real time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Every unit id of the zones but these is refused (ids are the parts of adIdVals). */
    private static void serveOnly(String... units) {
        // The whole adIdVals string and each of its comma parts are refused unless listed. Keeping
        // a platform therefore means listing every part: "unity_game,unity_inter" needs both
        // "unity_game" and "unity_inter".
        List<String> kept = Arrays.asList(units);
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            // Copied into a new list so that adding the bidding platforms leaves the zone's
            // waterfall list unchanged.
            List<AdPlatConfig> platforms = new ArrayList<>(zone.adPlatDistribConfigs);
            platforms.addAll(zone.outAdPlatDistribConfigs);
            for (AdPlatConfig platform : platforms) {
                if (!kept.contains(platform.adIdVals)) {
                    AdNetworkStandIn.refuse(platform.adIdVals, true);
                }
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
    private static Activity launchWithZones(String... adzIds) {
        // Done before the launch, since the order of the served settings decides which zone of
        // each type the game gets.
        putZonesFirst(adzIds);
        Activity game = AppLauncher.launch();
        // 20 s covers the slowest waterfall. Three video platforms start at 7 s, 10 s and 13 s, so
        // the last still has 7 s to answer.
        idle(20);
        // Callbacks sent during the start are dropped, so assertions see only those of the test's
        // own shows and taps.
        UnityPlayer.messages.clear();
        return game;
    }

    /**
     * Runs the main looper in 100 ms steps (the banner rotations run on their own thread in real
     * time) until the condition holds; false after the given seconds of app time.
     */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Runs seconds * 10 steps of 100 ms of app time; 35 s gives 350 steps. The 20 ms real
        // sleep per step lets the banner thread run, about 7 s of wall time for 350 steps.
        for (int step = 0; step < seconds * 10; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more so that a condition met by the last step still counts.
        return condition.getAsBoolean();
    }

    /** The shown text view of the game screen (outside the Unity player) whose text starts so, or null. */
    private static TextView shownText(View view, String start) {
        // The Unity player's views are never searched, and a hidden view ends the search of its
        // whole subtree. Matches are taken depth first, in child order.
        if (view instanceof UnityPlayer || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(Activity game, String start) {
        return shownText(game.getWindow().getDecorView(), start) != null;
    }

    /** The NativeBannerView the shown text is drawn in, or null. */
    private static NativeBannerView nativeBannerOf(Activity game, String start) {
        // Walks up the parents. The top view's parent is not a View, which ends the walk with
        // null.
        for (View v = shownText(game.getWindow().getDecorView(), start); v != null;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof NativeBannerView) {
                return (NativeBannerView) v;
            }
        }
        return null;
    }

    /** A tap on the shown ad text: the nearest view that takes clicks gets it. */
    private static void tap(Activity game, String start) {
        // Uses the same upward walk, so a text inside a clickable container taps that container.
        for (View v = shownText(game.getWindow().getDecorView(), start); v != null;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // Fails instead of returning quietly, so a banner with no click listener anywhere above
        // its text is reported.
        throw new AssertionError("nothing to tap at " + start);
    }

    private static int bannerClicks() throws Exception {
        int clicks = 0;
        for (JSONObject click : received("adsClickCallback")) {
            // Only clicks with adzType 0, the banner's type in these tests, are counted; clicks
            // from other zones are ignored.
            if (click.getInt("adzType") == 0) {
                clicks++;
            }
        }
        return clicks;
    }

    @Test
    public void vungleRewardedVideosShowTheServerBidAboveTheWaterfallPriceThenTheWaterfallOne() throws Exception {
        serveOnly("vungle_app", "vungle_video", "vungle_s2s_video");
        // 2.5 is above the waterfall's top price of 2.0 (vungle_video), so the server bid wins the
        // first show.
        AdNetworkStandIn.setPrice("vungle_s2s_video", 2.5);
        launchWithZones("3004");
        assertTrue(AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(3);
        // the bid round after this show gets no bid
        AdNetworkStandIn.refuse("vungle_s2s_video", true);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(1, afterVideo.size());
        assertEquals(3, afterVideo.get(0).getInt("videoFlag"));
        assertEquals(1, afterVideo.get(0).getInt("result"));
        // The first notice is the S2S unit's win; such notices start with "win/<unit>-".
        assertTrue(BidServerStandIn.notices().toString(), BidServerStandIn.notices().get(0).startsWith("win/vungle_s2s_video-"));

        // No bid in the next round: the waterfall Vungle video, loaded all along, shows.
        idle(5);
        AdsManager.getInstance().showVideo(4);
        idle(1);
        assertEquals(1, received("afterVideo").get(1).getInt("result"));
        // The waterfall show adds no notice, so the count stays at the one win.
        assertEquals(1, BidServerStandIn.notices().size());
    }

    @Test
    public void fiveInterstitialAndLineVideoShowWithTheirCallbacksAndLoadAgainForTheNextShow() throws Exception {
        serveOnly("five_app", "five_inter", "line_video");
        launchWithZones("3001", "3004");
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertTrue(AdsManager.getInstance().isVideoReady());

        // Both shows are issued before the looper runs, so the two zones show in the same second.
        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(4);
        idle(1);

        assertEquals(1, received("showInterstitialResult").get(0).getInt("result"));
        assertEquals(1, received("showInterstitialClose").size());
        JSONObject afterVideo = received("afterVideo").get(0);
        assertEquals(4, afterVideo.getInt("videoFlag"));
        assertEquals(1, afterVideo.getInt("result"));

        // A Five ad plays once: each adapter loads a new one when its ad closes.
        idle(5);
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertTrue(AdsManager.getInstance().isVideoReady());
        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(5);
        idle(1);
        assertEquals(1, received("showInterstitialResult").get(1).getInt("result"));
        // Callbacks were not cleared between rounds, so the close count is cumulative.
        assertEquals(2, received("showInterstitialClose").size());
        assertEquals(1, received("afterVideo").get(1).getInt("result"));
    }

    @Test
    public void fiveAdsLoadedAgainAfterATimedOutLoadReportTheirShow() throws Exception {
        // An extra Unity platform fills zone 3001 while the first Five load hangs.
        AdPlatConfig unity = new AdPlatConfig();
        unity.platId = 642;
        unity.adIdVals = "unity_game,unity_inter";
        unity.price = 2.0;
        AppLauncher.zone("3001").adPlatDistribConfigs.add(unity);
        serveOnly("five_app", "five_inter", "line_video", "vungle_app", "vungle_video", "unity_game", "unity_inter");
        // The first Five loads run past the request time (30 s).
        AdNetworkStandIn.setDelay("five_inter", 60 * 1000L);
        AdNetworkStandIn.setDelay("line_video", 60 * 1000L);
        launchWithZones("3001", "3004");
        // Together with the 20 s of launchWithZones, this makes 60 s of app time. That is past the
        // 30 s request time, so the first Five loads time out.
        idle(40);
        AdNetworkStandIn.setDelay("five_inter", null);
        AdNetworkStandIn.setDelay("line_video", null);

        // The Unity and Vungle ads show and load no more; the zones ask the Five adapters again.
        AdNetworkStandIn.refuse("unity_inter", true);
        AdNetworkStandIn.refuse("vungle_video", true);
        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(4);
        // Gives the zones 30 s to load the Five adapters again after the Unity and Vungle shows.
        idle(30);
        // Dropped so the assertions below count only the second round of shows.
        UnityPlayer.messages.clear();

        AdsManager.getInstance().showInterstitial();
        AdsManager.getInstance().showVideo(5);
        idle(1);
        assertEquals(1, received("showInterstitialClose").size());
        assertEquals(1, received("afterVideo").get(0).getInt("result"));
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

    @Test
    public void vungleNativeBannerRendersThenTheS2SBannerShowsAtTheRefresh() throws Exception {
        serveOnly("vungle_app", "vungle_native");
        Activity game = launchWithZones("3000");

        AdsManager.getInstance().showBanner();
        // Waits up to 5 s of app time for the banner to appear.
        assertTrue(waitFor(() -> shows(game, "Ad of vungle_native"), 5));
        assertNotNull(nativeBannerOf(game, "Ad of vungle_native"));
        tap(game, "Ad of vungle_native");
        // The condition never holds, so this always runs the full second, letting the click
        // callback reach the game.
        waitFor(() -> false, 1);
        assertEquals(1, bannerClicks());

        // The native unit is refused and the S2S unit allowed again, so the next refresh can only
        // fill with the S2S banner. 35 s of app time bounds the wait.
        AdNetworkStandIn.refuse("vungle_native", true);
        AdNetworkStandIn.refuse("vungle_s2s_banner", false);
        assertTrue("S2S banner at the refresh", waitFor(() -> shows(game, "vungle-vungle_s2s_banner-"), 35));
        // The first bid notice is the native unit's win.
        assertTrue(BidServerStandIn.notices().toString(), BidServerStandIn.notices().get(0).startsWith("win/vungle_native-"));
    }

    @Test
    public void inMobiNativeBannerRendersThenTheS2SBannerShowsAtTheRefresh() throws Exception {
        serveOnly("inmobi_account", "332001");
        Activity game = launchWithZones("3000");

        AdsManager.getInstance().showBanner();
        assertTrue(waitFor(() -> shows(game, "Ad of 332001"), 5));
        assertNotNull(nativeBannerOf(game, "Ad of 332001"));
        tap(game, "Ad of 332001");
        waitFor(() -> false, 1);
        assertEquals(1, bannerClicks());

        AdNetworkStandIn.refuse("332001", true);
        AdNetworkStandIn.refuse("331001", false);
        assertTrue("S2S banner at the refresh", waitFor(() -> shows(game, "inmobi-331001-"), 35));
    }

    @Test
    public void bigoBannerShowsThenTheClientBidBannerAtTheRefresh() throws Exception {
        serveOnly("bigo_app", "bigo_banner");
        Activity game = launchWithZones("3000");

        AdsManager.getInstance().showBanner();
        assertTrue(waitFor(() -> shows(game, "bigo-bigo_banner-"), 5));
        tap(game, "bigo-bigo_banner-");
        waitFor(() -> false, 1);
        assertEquals(1, bannerClicks());

        AdNetworkStandIn.refuse("bigo_banner", true);
        AdNetworkStandIn.refuse("bigo_c2s_banner", false);
        assertTrue("C2S banner at the refresh", waitFor(() -> shows(game, "bigo-bigo_c2s_banner-"), 35));
    }

    @Test
    public void googleNativeBannerRendersAndCountsOneClickPerTap() throws Exception {
        serveOnly("google_app", "google_native");
        Activity game = launchWithZones("3000");

        AdsManager.getInstance().showBanner();
        assertTrue(waitFor(() -> shows(game, "Ad of google_native"), 5));
        assertNotNull(nativeBannerOf(game, "Ad of google_native"));
        tap(game, "Ad of google_native");
        waitFor(() -> false, 1);
        assertEquals("clicked and opened make one click", 1, bannerClicks());
    }
}
