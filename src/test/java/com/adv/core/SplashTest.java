package com.adv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.LogHelper;

import magic.wizard.roguelike.games.AppLauncher;
import magic.wizard.roguelike.games.GameAct;
import magic.wizard.roguelike.games.StartAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

/**
 * The launch screen's splash and the app-open ad, from the app's start with assets/ads_config.json:
 * splash zone 1002 asks Vungle (vungle_splash) then a MAX bid (max_splash); when it shows none, the
 * MAX app-open unit max_app_open shows at cold start; the game screen keeps that unit loaded for
 * the app's returns from the background. What the ad layer did is read from its log.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /** The ad layer's log as it stood when the game screen was created. */
    private final List<String> atGameScreen = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is marked debuggable before LogHelper.init, and cleanUp reverses both. The tests
        // read what the ad layer did from its DAU-Ads log lines.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LogHelper.init(app);
        // Set to true for every test, since the album test turns it off and UserApp holds it
        // statically.
        UserApp.setAllowShowInter(true);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only the first GameAct creation is recorded, so a second launch within a test
                // leaves the first snapshot as it was.
                if (activity instanceof GameAct && atGameScreen.isEmpty()) {
                    atGameScreen.addAll(adLog());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @After
    public void cleanUp() {
        AdNetworkStandIn.reset();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        LogHelper.init(app);
    }

    private static List<String> adLog() {
        List<String> lines = new ArrayList<>();
        // Holds every line of the tag since the test began, so later calls return a growing list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DAU-Ads")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static int count(List<String> log, String part) {
        int n = 0;
        for (String line : log) {
            if (line.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** The first line containing part comes before the first containing later. */
    private static boolean inOrder(List<String> log, String part, String later) {
        // The later text is only looked for on lines after the first match of part, never on the
        // same line. ["a b"] with part "a" and later "b" gives false.
        int first = -1;
        for (int i = 0; i < log.size(); i++) {
            if (first < 0 && log.get(i).contains(part)) {
                first = i;
            } else if (first >= 0 && log.get(i).contains(later)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches as Android does, keeping the game screen's controller: StartAct, then GameAct, then StartAct goes. */
    private static ActivityController<GameAct> launchGame() {
        // setup runs create, start and resume. The idle then lets StartAct start the game screen,
        // whose intent is taken from the shadow.
        ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
        idle();
        Intent toGame = shadowOf(start.get()).getNextStartedActivity();
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class, toGame).setup();
        // StartAct is torn down only after GameAct is up.
        start.pause().stop().destroy();
        idle();
        return game;
    }

    /** The game screen goes to the background and comes back; true if a cover was over it on its return. */
    private static boolean leaveAndReturn(ActivityController<GameAct> game) {
        game.pause().stop();
        idle();
        ViewGroup window = (ViewGroup) game.get().getWindow().getDecorView();
        // Children are counted while the game screen is in the background. On return, a cover must
        // be exactly one extra child, placed last, whose class is View itself rather than a
        // subclass.
        int views = window.getChildCount();
        game.restart().resume();
        // Checked right after resume and before the looper runs, while the ad is still showing.
        boolean covered = window.getChildCount() == views + 1
                && window.getChildAt(views).getClass() == View.class;
        idle();
        assertEquals("no cover after the ad", views, window.getChildCount());
        return covered;
    }

    @Test
    public void splashShowsOnTheLaunchScreenBeforeGameActAndCloses() {
        assertTrue(AppLauncher.launch() instanceof GameAct);

        assertTrue(inOrder(atGameScreen, "Vungle Splash onAdImpression", "Vungle Splash onAdEnd"));
        assertEquals(0, count(atGameScreen, "MaxAppOpenAdManager Splash"));
        assertTrue(UserAppHelper.getInstance().isAllTasksDone());
    }

    @Test
    public void refusedSplashPlatformHandsOverToTheNextOne() {
        AdNetworkStandIn.refuse("vungle_splash", true);
        AppLauncher.launch();

        assertTrue(inOrder(atGameScreen, "Vungle Splash onAdFailedToLoad", "Max C2S Splash onAdDisplayed"));
        assertTrue(inOrder(atGameScreen, "Max C2S Splash onAdDisplayed", "Max C2S Splash onAdHidden"));
        assertEquals(0, count(atGameScreen, "MaxAppOpenAdManager Splash"));
    }

    @Test
    public void appOpenShowsAtColdStartAndWhenTheAppReturns() {
        AdNetworkStandIn.refuse("vungle_splash", true);
        AdNetworkStandIn.refuse("max_splash", true);
        ActivityController<GameAct> game = launchGame();
        assertTrue(inOrder(atGameScreen, "MaxAppOpenAdManager Splash onAdDisplayed", "MaxAppOpenAdManager Splash onAdHidden"));

        assertTrue("cover over the game while the ad shows", leaveAndReturn(game));
        List<String> log = adLog();
        assertTrue(inOrder(log, "HotSplash onAdDisplayed", "HotSplash onAdHidden"));
        // Two loads: one for the first return, and one after that ad closed.
        assertEquals("loaded again for the next return", 2, count(log, "HotSplash onAdLoaded"));
    }

    @Test
    public void wayBackFromTheAlbumGetsNoAppOpenButTheNextReturnDoes() {
        ActivityController<GameAct> game = launchGame();
        // Turned off after the launch, so only the next return gets no ad. The return after that
        // shows one without the flag being set back, so the flag holds for a single return.
        UserApp.setAllowShowInter(false);
        assertFalse(leaveAndReturn(game));
        assertEquals(0, count(adLog(), "HotSplash onAdDisplayed"));

        assertTrue(leaveAndReturn(game));
        assertEquals(1, count(adLog(), "HotSplash onAdDisplayed"));
    }

    @Test
    public void appOpenThatFailsToShowOnReturnTakesItsCoverAway() {
        ActivityController<GameAct> game = launchGame();
        // Refused after the launch, so the cover still goes up on return and must come off when
        // the show fails.
        AdNetworkStandIn.refuse("max_app_open", true);
        assertTrue(leaveAndReturn(game));
        assertEquals(1, count(adLog(), "HotSplash onAdDisplayFailed"));
    }

    @Test
    public void newGameScreenGetsTheAppOpenCoverOnItsOwnWindow() {
        ActivityController<GameAct> first = launchGame();
        assertTrue(leaveAndReturn(first));
        // A second game screen is built while the first still lives, then the first goes. The
        // cover must land on the second screen's window.
        ActivityController<GameAct> second = launchGame();
        first.pause().stop().destroy();
        idle();

        assertTrue(leaveAndReturn(second));
    }

    @Test
    public void launchGoesOnAtOnceWhenNoAdLoads() {
        for (String unit : new String[]{"vungle_splash", "max_splash", "max_app_open"}) {
            AdNetworkStandIn.refuse(unit, true);
        }
        assertTrue(AppLauncher.launch() instanceof GameAct);
        // Exactly one "launch ad over" line before the game screen, and nothing displayed.
        assertEquals(1, count(atGameScreen, "launch ad over"));
        assertEquals(0, count(atGameScreen, "onAdDisplayed"));
    }
}
