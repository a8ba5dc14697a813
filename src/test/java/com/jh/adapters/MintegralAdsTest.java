package com.jh.adapters;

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

import com.adv.core.AdsManager;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.out.MBBannerView;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import standin.AdNetworkStandIn;
import standin.BidServerStandIn;

/**
 * The game's ad requests through AdsManager on the Mintegral zones of assets/ads_config.json, with
 * the Mintegral SDK started at the app's start: interstitial zone 2001 (S2S interstitial
 * mtg_inter_s2s, waterfall interstitial video mtg_intervideo at 2.0, S2S interstitial video
 * mtg_intervideo_s2s) and video zone 2004 (waterfall mtg_video at 2.0, S2S mtg_video_s2s, C2S
 * mtg_video_c2s), banner zone 2000 (S2S banner mtg_banner_s2s, S2S native banner mtg_native_s2s).
 * The game is served by the first zone of each type, so a test puts its zone first.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest {

    @After
    public void cleanUp() {
        // Hides any banner so it doesn't stay on screen into the next test.
        AdsManager.getInstance().hideBanner();
        AdNetworkStandIn.reset();
        BidServerStandIn.reset();
        UnityPlayer.messages.clear();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The served settings name this zone first for its type; the app then starts and loads. */
    private static Activity launchWithZone(String adzId) {
        putZonesFirst(adzId);
        Activity game = AppLauncher.launch();
        // 11 s of app time lets the zone's loads answer before the test asks.
        idle(11);
        UnityPlayer.messages.clear();
        return game;
    }

    /**
     * Runs the main looper in 100 ms steps (the banner rotations and native pictures run on other
     * threads in real time) until it finds the value; null after the given seconds of app time.
     */
    private static <T> T waitFor(Supplier<T> find, int seconds) throws InterruptedException {
        // seconds * 10 steps of 100 ms. The real 20 ms sleep lets the other threads make progress
        // between steps.
        for (int step = 0; step < seconds * 10; step++) {
            T found = find.get();
            if (found != null) {
                return found;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last look after the final step, so a value found by then still counts.
        return find.get();
    }

    /** A view of this type shown in the window, or null. */
    private static <T extends View> T shown(View view, Class<T> type) {
        // A hidden view hides its whole subtree, so its children are not searched.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The banner of this type the game screen shows after the game asked for it, clicked once. */
    private static <T extends View> T showAndClickBanner(Activity game, Class<T> type) throws Exception {
        AdsManager.getInstance().showBanner();
        T banner = waitFor(() -> shown(game.getWindow().getDecorView(), type), 5);
        assertNotNull(type.getSimpleName() + " shown", banner);
        // A ViewGroup banner with no click listener of its own is clicked through its first child.
        View clickable = banner instanceof ViewGroup && !banner.hasOnClickListeners()
                ? ((ViewGroup) banner).getChildAt(0) : banner;
        clickable.performClick();
        // A supplier that is always null just runs 1 s of steps, so the click callback can arrive.
        waitFor(() -> null, 1);
        assertEquals(1, received("adsClickCallback").size());
        // A banner click reports adzType 0.
        assertEquals(0, received("adsClickCallback").get(0).getInt("adzType"));
        return banner;
    }

    @Test
    public void rewardedVideoBidsClientSideBeforeItLoadsAndGrantsItsReward() throws Exception {
        // With the waterfall and S2S units refused, only the C2S bid can load the video.
        AdNetworkStandIn.refuse("mtg_video", true);
        AdNetworkStandIn.refuse("mtg_video_s2s", true);
        launchWithZone("2004");
        assertTrue("the C2S bid loaded its ad", AdsManager.getInstance().isVideoReady());

        AdsManager.getInstance().showVideo(3);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(1, afterVideo.size());
        assertEquals(3, afterVideo.get(0).getInt("videoFlag"));
        assertEquals(1, afterVideo.get(0).getInt("result"));
    }

    @Test
    public void interstitialWonThroughTheBidServerShowsAndCloses() throws Exception {
        AdNetworkStandIn.refuse("mtg_intervideo", true);
        AdNetworkStandIn.refuse("mtg_intervideo_s2s", true);
        launchWithZone("2001");
        assertTrue(AdsManager.getInstance().isInterstitialReady());

        AdsManager.getInstance().showInterstitial();
        idle(1);

        assertEquals(1, received("showInterstitialResult").get(0).getInt("result"));
        assertEquals(1, received("showInterstitialClose").size());
        assertEquals(1, BidServerStandIn.notices().size());
        // A single win notice, for the unit that showed.
        assertTrue(BidServerStandIn.notices().get(0).startsWith("win/mtg_inter_s2s-"));
    }

    @Test
    public void interstitialVideosShowWaterfallThenBid() throws Exception {
        AdNetworkStandIn.refuse("mtg_inter_s2s", true);
        launchWithZone("2001");

        // mtg_intervideo (2.0) before the bid of mtg_intervideo_s2s (1.0), which hears it lost.
        AdsManager.getInstance().showInterstitial();
        // Refused only after the first show, so the waterfall unit doesn't load again and the
        // second show is the bid's.
        AdNetworkStandIn.refuse("mtg_intervideo", true);
        idle(1);
        AdsManager.getInstance().showInterstitial();
        idle(1);

        List<JSONObject> results = received("showInterstitialResult");
        assertEquals(2, results.size());
        assertEquals(1, results.get(0).getInt("result"));
        assertEquals(1, results.get(1).getInt("result"));
        assertEquals(2, received("showInterstitialClose").size());
        List<String> notices = BidServerStandIn.notices();
        assertEquals(2, notices.size());
        // The bid first hears it lost to the waterfall's 2.0, then wins once the waterfall is
        // gone.
        assertTrue(notices.get(0), notices.get(0).startsWith("loss/mtg_intervideo_s2s-"));
        assertTrue(notices.get(1), notices.get(1).startsWith("win/mtg_intervideo_s2s-"));
    }

    @Test
    public void bannerWonThroughTheBidServerShowsInTheGameScreenAndReportsItsClick() throws Exception {
        AdNetworkStandIn.refuse("mtg_native_s2s", true);
        Activity game = launchWithZone("2000");

        showAndClickBanner(game, MBBannerView.class);

        assertEquals(1, BidServerStandIn.notices().size());
        assertTrue(BidServerStandIn.notices().get(0).startsWith("win/mtg_banner_s2s-"));
    }

    @Test
    public void nativeBannerWonThroughTheBidServerShowsItsCampaignAndReportsItsClick() throws Exception {
        AdNetworkStandIn.refuse("mtg_banner_s2s", true);
        Activity game = launchWithZone("2000");

        NativeBannerView banner = showAndClickBanner(game, NativeBannerView.class);

        assertEquals("Mintegral ad mtg_native_s2s",
                ((TextView) banner.findViewById(banner.getTitleResId())).getText().toString());
        assertEquals(1, BidServerStandIn.notices().size());
        assertTrue(BidServerStandIn.notices().get(0).startsWith("win/mtg_native_s2s-"));
    }

    @Test
    public void serverBidWinsOverALowerWaterfallPriceAndLosesToAHigherOne() throws Exception {
        AdNetworkStandIn.refuse("mtg_video_c2s", true);
        // The first bid at 3.0 beats the waterfall's 2.0 and shows first.
        AdNetworkStandIn.setPrice("mtg_video_s2s", 3.0);
        launchWithZone("2004");
        // The bid after the first show answers 1.0, under the waterfall's 2.0.
        AdNetworkStandIn.setPrice("mtg_video_s2s", 1.0);

        AdsManager.getInstance().showVideo(1);
        idle(1);
        AdsManager.getInstance().showVideo(2);
        idle(1);

        List<JSONObject> afterVideo = received("afterVideo");
        assertEquals(2, afterVideo.size());
        assertEquals(1, afterVideo.get(0).getInt("result"));
        assertEquals(1, afterVideo.get(1).getInt("result"));
        List<String> notices = BidServerStandIn.notices();
        assertEquals(2, notices.size());
        // The number after the dash counts 1 then 2 across the two bids. The loss notice also
        // carries the winning price of 2.0.
        assertTrue(notices.get(0), notices.get(0).startsWith("win/mtg_video_s2s-1 "));
        assertTrue(notices.get(1), notices.get(1).startsWith("loss/mtg_video_s2s-2 2.0 "));
    }
}
