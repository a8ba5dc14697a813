package com.jh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;
import com.jh.adapters.BaseBannerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The banner rotation's rules for platforms that cannot be asked or do not fill: each is passed
 * over once per round, and a round with nothing loaded starts again later.
 */
@RunWith(RobolectricTestRunner.class)
public class DAUBannerControllerTest {

    /** A network whose platforms load unless refused; some cannot start a request at all. */
    public static class TestBanner extends BaseBannerAdapter {
        /**
         * Counts the requests per platform. It is locked on both sides because the rotation asks
         * from its own thread while the test reads from the main one.
         */
        static final Map<Integer, Integer> requests = new HashMap<>();
        /**
         * These are static because the controller makes each adapter itself from the class. They
         * are cleared after every test.
         */
        static final Set<Integer> refused = new HashSet<>();
        static final Set<Integer> notStarting = new HashSet<>();

        public TestBanner(ViewGroup root, Context ctx, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
            super(root, ctx, config, platConfig, listener);
        }

        @Override
        public boolean startRequestAd() {
            final int platId = adPlatConfig.platId;
            synchronized (requests) {
                // The count comes before the start check, so a platform that cannot start still
                // counts as asked once.
                requests.merge(platId, 1, Integer::sum);
            }
            if (notStarting.contains(platId)) {
                return false;
            }
            // The answer is posted rather than given inline, so it arrives after startRequestAd
            // returns, and only when the test moves the main looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refused.contains(platId)) {
                        notifyRequestAdFail("no fill");
                    } else {
                        notifyRequestAdSuccess();
                    }
                }
            });
            return true;
        }

        @Override
        public void startShowAd() {
            View ad = new View(ctx);
            // The platform id tags the view, so shownPlat() can tell which platform is on screen.
            ad.setTag(adPlatConfig.platId);
            addAdView(ad);
            notifyShowAd();
        }

        @Override
        public void onFinishClearCache() {
        }
    }

    private static class TestController extends DAUBannerController {
        TestController(ViewGroup root) {
            super(root);
        }

        @Override
        protected Class<?> getAdapterClass(int platId) {
            // Every platform id gets this adapter. The ids only pick a behaviour through the
            // static sets.
            return TestBanner.class;
        }
    }

    private RelativeLayout root;

    @After
    public void cleanUp() {
        TestBanner.requests.clear();
        TestBanner.refused.clear();
        TestBanner.notStarting.clear();
    }

    private static AdPlatConfig plat(int platId, int priority, double reqInter) {
        AdPlatConfig plat = new AdPlatConfig();
        plat.platId = platId;
        plat.adIdVals = "unit" + platId;
        plat.priority = priority;
        plat.percent = 1;
        // The tests treat this as the spacing between requests to one platform: 60 lets it be
        // asked once a minute.
        plat.reqInter = reqInter;
        return plat;
    }

    private TestController showBanner(String adzId, AdPlatConfig... plats) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        AdConfig2 config = new AdConfig2();
        config.adzId = adzId;
        config.skipOutTime = 10;
        for (AdPlatConfig plat : plats) {
            (plat.platId == 760 ? config.outAdPlatDistribConfigs : config.adPlatDistribConfigs).add(plat);
        }
        TestController controller = new TestController(root);
        controller.setAdConfig(config, "banner", null);
        controller.init(activity);
        controller.show();
        return controller;
    }

    /**
     * App time passes in 100 ms steps (the rotations run on their own thread in real time) until
     * the condition holds, for at most 10 s of app time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This gives 100 steps × 100 ms = 10 s of app time and about 2 s of real sleep. It returns
        // silently when time runs out, so the asserts after it report the failure.
        for (int step = 0; step < 100 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives the rotation thread real time to act between looper steps.
            Thread.sleep(20);
        }
    }

    private static int requests(int platId) {
        synchronized (TestBanner.requests) {
            return TestBanner.requests.getOrDefault(platId, 0);
        }
    }

    private Object shownPlat() {
        // Only the first child counts. It is null while nothing is shown.
        return root.getChildCount() == 0 ? null : root.getChildAt(0).getTag();
    }

    @Test
    public void platformThatCannotBeAskedInItsIntervalIsPassedOverForTheNextRound() throws Exception {
        TestBanner.refused.add(101);
        // 101 may be asked once a minute: its round ends with 102 shown, the next round (3 s
        // after the show) must pass over 101 and ask 102 again.
        showBanner("9001", plat(101, 1, 60), plat(102, 2, 0));
        waitFor(() -> shownPlat() != null);
        assertEquals(102, shownPlat());

        // waitFor never fails by itself, so the count is asserted again.
        waitFor(() -> requests(102) == 2);
        assertEquals(2, requests(102));
        assertEquals(1, requests(101));
    }

    @Test
    public void platformThatCannotStartHandsOverAndARoundWithNothingLoadedStartsAgain() throws Exception {
        TestBanner.notStarting.add(201);
        TestBanner.refused.add(202);
        showBanner("9002", plat(201, 1, 0), plat(202, 2, 0));
        waitFor(() -> requests(202) == 1);
        // This runs 202's posted no-fill, so the assert below sees the finished round.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests(201));
        assertEquals(1, requests(202));
        assertNull(shownPlat());

        // Nothing loaded: the rotation starts again (after 2 s); now 202 fills and shows.
        TestBanner.refused.clear();
        waitFor(() -> shownPlat() != null);
        assertEquals(202, shownPlat());
        // 201 still cannot start, yet the new round asks it once more.
        assertEquals(2, requests(201));
        assertEquals(2, requests(202));
    }

    @Test
    public void backupPlatformThatCannotStartIsAskedOnceARound() throws Exception {
        TestBanner.notStarting.add(760);
        showBanner("9003", plat(301, 1, 0), plat(760, 1, 0));
        // Waiting for 760 too means the assert covers a round that reached the backup platform.
        waitFor(() -> shownPlat() != null && requests(760) > 0);
        assertEquals(301, shownPlat());
        assertEquals(1, requests(760));
    }
}
