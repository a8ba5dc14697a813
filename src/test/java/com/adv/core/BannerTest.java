package com.adv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.AdListenerCallback;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.MaxBannerAdapter;
import com.jh.adapters.MaxC2SNativeBannerAdapter;
import com.jh.view.NativeBannerView;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;
import magic.wizard.roguelike.games.GameAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdNetworkStandIn;

/**
 * The game's banner through AdsManager, from the app's start with banner zone 1000 of
 * assets/ads_config.json: MAX units max_banner_a (waterfall, priority 1), max_banner_b (bid,
 * priority 2) and the native max_native_banner (bid, priority 3); a banner stays 30 s.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @After
    public void cleanUp() {
        // Banners keep rotating until hidden, so each test hides its banner before the next one
        // starts.
        AdsManager.getInstance().hideBanner();
        AdNetworkStandIn.reset();
        UnityPlayer.messages.clear();
    }

    /**
     * Runs the main looper in 100 ms steps (the rotations run on their own thread in real time)
     * until the condition holds; false after the given seconds of app time.
     */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds × 10 steps of 100 ms of app time; the 20 ms sleep lets the rotation thread run
        // in real time.
        for (int step = 0; step < seconds * 10; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The text views shown in the game screen's window, outside the Unity player. */
    private static List<TextView> shownTexts(Activity game) {
        List<TextView> found = new ArrayList<>();
        collect(game.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // The Unity player's own views and anything not shown are left out.
        if (view instanceof UnityPlayer || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The creative of a MAX banner of this unit on screen, or null. */
    private static TextView shownBanner(Activity game, String unit) {
        for (TextView text : shownTexts(game)) {
            // A MAX banner creative's text starts with "max-<unit>-".
            if (text.getText().toString().startsWith("max-" + unit + "-")) {
                return text;
            }
        }
        return null;
    }

    private static List<Double> bannerRevenues() throws Exception {
        List<Double> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("AdECPMCallBack")) {
                JSONObject ecpm = new JSONObject(message[2]);
                // Banners report revenue with adzType 0.
                if (ecpm.getInt("adzType") == 0) {
                    found.add(ecpm.getDouble("ecpm"));
                }
            }
        }
        return found;
    }

    @Test
    public void bannerShowsInTheGameScreenAndRefreshesToTheNextPlatformWhenOneFails() throws Exception {
        AdNetworkStandIn.setPrice("max_banner_a", 0.3);
        AdNetworkStandIn.setPrice("max_banner_b", 0.7);
        Activity game = AppLauncher.launch();
        assertTrue(game instanceof GameAct);

        AdsManager.getInstance().showBanner();
        assertTrue("first platform shown", waitFor(() -> shownBanner(game, "max_banner_a") != null, 5));
        // The banner sits in the game screen's own window.
        assertSame(game.getWindow().getDecorView(), shownBanner(game, "max_banner_a").getRootView());

        AdNetworkStandIn.refuse("max_banner_a", true);
        // 35 s of app time passes the 30 s a banner stays, so the refresh has run.
        assertTrue("next platform at the refresh", waitFor(() -> shownBanner(game, "max_banner_b") != null, 35));
        // The failed platform's banner is gone, not left behind the new one.
        assertNull(shownBanner(game, "max_banner_a"));
        // Gives the revenue messages 3 s to arrive.
        waitFor(() -> false, 3);
        // One revenue for each banner shown, in the order shown.
        assertEquals("each banner's revenue reached the game", List.of(0.3, 0.7), bannerRevenues());
    }

    @Test
    public void nativeBannerShowsWhenTheBannersFailAndItsClickReachesTheGame() throws Exception {
        // Both MAX banner units refuse, which leaves only the native banner.
        AdNetworkStandIn.refuse("max_banner_a", true);
        AdNetworkStandIn.refuse("max_banner_b", true);
        Activity game = AppLauncher.launch();

        AdsManager.getInstance().showBanner();
        assertTrue(waitFor(() -> {
            for (TextView text : shownTexts(game)) {
                if (text.getText().toString().equals("Ad of max_native_banner")) {
                    return true;
                }
            }
            return false;
        }, 5));
        NativeBannerView banner = null;
        for (TextView text : shownTexts(game)) {
            // Walks up from each text to the NativeBannerView holding it.
            for (View v = text; v != null && banner == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v instanceof NativeBannerView) {
                    banner = (NativeBannerView) v;
                }
            }
        }
        assertEquals("Native ad of unit max_native_banner",
                ((TextView) banner.findViewById(banner.getDescResId())).getText().toString());
        assertEquals("call to action on the action button", "Open",
                ((TextView) banner.findViewById(banner.getActionResId())).getText().toString());

        banner.performClick();
        waitFor(() -> false, 1);
        int clicks = 0;
        for (String[] message : UnityPlayer.messages) {
            // Only banner clicks (adzType 0) count; exactly one must reach the game.
            if (message[1].equals("adsClickCallback") && new JSONObject(message[2]).getInt("adzType") == 0) {
                clicks++;
            }
        }
        assertEquals(1, clicks);
    }

    @Test
    public void hiddenBannerLeavesTheScreenAndStaysOffAtTheRefresh() throws Exception {
        Activity game = AppLauncher.launch();
        AdsManager.getInstance().showBanner();
        assertTrue(waitFor(() -> shownBanner(game, "max_banner_a") != null, 5));

        AdsManager.getInstance().hideBanner();
        // Waits through a refresh to check that a hidden banner does not come back.
        waitFor(() -> false, 35);
        assertTrue(shownTexts(game).isEmpty());

        AdsManager.getInstance().showBanner();
        // A new showBanner after the hide brings a banner back.
        assertTrue(waitFor(() -> !shownTexts(game).isEmpty(), 5));
    }

    @Test
    public void maxBannerAndNativeBannerKeepNoExchangeKeysForALaterAppLovinFill() throws Exception {
        Activity game = AppLauncher.launch();
        AdConfig2 zone = AppLauncher.zone("1000");
        // A listener whose methods all do nothing and return null.
        AdListenerCallback none = (AdListenerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdListenerCallback.class}, (proxy, method, args) -> null);
        FrameLayout root = new FrameLayout(game);
        for (AdapterBase banner : new AdapterBase[]{
                new MaxBannerAdapter(root, game, zone, zone.adPlatDistribConfigs.get(1), none),
                new MaxC2SNativeBannerAdapter(root, game, zone, zone.adPlatDistribConfigs.get(2), none)}) {
            String unit = banner.getAdPlatConfig().adIdVals;
            // An AppLovin exchange fill leaves three extra report parameters.
            AdNetworkStandIn.setNetwork(unit, "APPLOVIN_EXCHANGE");
            assertTrue(banner.handle(0));
            waitFor(() -> false, 1);
            assertEquals(unit, 3, banner.getExtraReportParameter().size());

            // The next fill is from no exchange, so no keys may be left from the one before.
            AdNetworkStandIn.setNetwork(unit, null);
            assertTrue(banner.handle(0));
            waitFor(() -> false, 1);
            assertEquals(unit, "{}", banner.getExtraReportParameter().toString());
        }
    }
}
