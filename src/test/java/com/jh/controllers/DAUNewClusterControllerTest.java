package com.jh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.BaseVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cluster controller's timeouts, on a network that never answers a request (or never shows).
 */
@RunWith(RobolectricTestRunner.class)
public class DAUNewClusterControllerTest {

    /** A network adapter that loads only when told to, and never shows. */
    public static class QuietAdapter extends BaseVideoAdapter {
        /**
         * Records platform ids in the order they were asked. It is static because the controller
         * creates the adapters.
         */
        static final List<Integer> asked = new ArrayList<>();
        static int timeOuts;
        /**
         * When false, a request is never answered, so only the controller's timeout can end it.
         */
        static boolean answers;

        public QuietAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
            super(ctx, config, platConfig, listener);
        }

        @Override
        public boolean startRequestAd() {
            asked.add(adPlatConfig.platId);
            if (answers) {
                // Success arrives only when the test idles the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyRequestAdSuccess();
                    }
                });
            }
            return true;
        }

        @Override
        public void requestTimeOut() {
            // Counts the controller's request timeouts. The first test expects exactly one, 60 s
            // after the request.
            timeOuts++;
        }

        @Override
        public boolean isLoaded() {
            // Follows the success state, so controller.isLoaded() turns true once a posted success
            // has run.
            return getStateSuccess();
        }

        @Override
        public void startShowAd() {
        }

        @Override
        public void onFinishClearCache() {
        }
    }

    private static class QuietController extends DAUNewClusterController {
        @Override
        protected Class<?> getAdapterClass(int platId) {
            return QuietAdapter.class;
        }
    }

    private static class Events implements VideoAdListener {
        final List<String> seen = new ArrayList<>();

        public void onAdLoaded(AdapterBase a) {
            seen.add("loaded");
        }

        public void onAdFailedToLoad(AdapterBase a, String error) {
            seen.add("failed " + error);
        }

        public void onAdBidPrice(AdapterBase a) {
        }

        public void onAdStarted(AdapterBase a) {
            seen.add("started");
        }

        public void onAdClicked(AdapterBase a) {
        }

        public void onAdClosed(AdapterBase a) {
            seen.add("closed");
        }

        public void onAdShowFailed(AdapterBase a, int code, String message) {
            seen.add("show failed " + message);
        }

        public void onVideoCompleted(AdapterBase a) {
        }

        public void onVideoRewarded(AdapterBase a, String rewardName) {
        }
    }

    private final Events events = new Events();
    private final QuietController controller = new QuietController();

    @Before
    public void startZone() {
        // The static state outlives a test, so each one starts unanswered and with nothing asked.
        QuietAdapter.timeOuts = 0;
        QuietAdapter.answers = false;
        QuietAdapter.asked.clear();
    }

    private void load(AdPlatConfig... others) {
        AdConfig2 zone = new AdConfig2();
        zone.adzId = "9004";
        zone.adzType = 4;
        // The first test expects this 12 s request timeout to act as 60 s.
        zone.skipOutTime = 12;
        AdPlatConfig floor = new AdPlatConfig();
        // The first test calls this the floor platform: after a failure it is asked again 30 s
        // later.
        floor.platId = 99901;
        floor.adIdVals = "quiet";
        floor.price = 1.0;
        floor.initBidGroup = 1;
        floor.ensure = 1;
        zone.adPlatDistribConfigs.add(floor);
        zone.adPlatDistribConfigs.addAll(Arrays.asList(others));
        controller.setAdConfig(zone, "quiet", events);
        controller.init(RuntimeEnvironment.getApplication());
        controller.load();
    }

    private static void idle(int seconds) {
        // All timings here are main-looper app time. No real sleep is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void shortRequestTimeoutBecomesSixtySecondsThenTheFloorPlatformRetriesAfterThirty() {
        load();
        idle(7);
        assertEquals("the default price starts exploring after 7 s", 1, QuietAdapter.asked.size());

        // The request went out at 7 s, so at 66 s only 59 s have passed. At 67 s the 60 s timeout
        // fires.
        idle(59);
        assertEquals("12 s is raised to 60 s", 0, QuietAdapter.timeOuts);
        idle(1);
        assertEquals(1, QuietAdapter.timeOuts);
        assertEquals("failed request time out", events.seen.get(events.seen.size() - 1));

        // The failure came at 67 s. At 96 s it is still 29 s old, and at 97 s the retry is due.
        idle(29);
        assertEquals(1, QuietAdapter.asked.size());
        idle(1);
        assertEquals("the floor platform asks again 30 s after its first failure", 2, QuietAdapter.asked.size());
    }

    @Test
    public void platformsOfTheSamePriceAreBothExplored() {
        QuietAdapter.answers = true;
        AdPlatConfig twin = new AdPlatConfig();
        twin.platId = 99902;
        twin.adIdVals = "quiet";
        twin.price = 1.0;
        load(twin);
        // This gives both platforms of equal price time to be asked.
        idle(10);
        assertTrue(QuietAdapter.asked.containsAll(Arrays.asList(99901, 99902)));
    }

    @Test
    public void showThatNeverStartsFailsAfterTheShowWatchdog() {
        QuietAdapter.answers = true;
        load();
        idle(7);
        assertTrue(controller.isLoaded());
        final List<String> show = new ArrayList<>();
        controller.show(new DAUNewClusterController.ShowListener() {
            @Override
            public void onAdSuccessShow() {
                show.add("success");
            }

            @Override
            public void onAdFailedToShow(String message) {
                show.add("empty");
            }
        });
        // Success is reported as soon as show is called, even though nothing is ever shown. The
        // failure only comes later through the zone's events.
        assertEquals("success", show.get(0));

        // The watchdog must not fire within 3 s of the show, and must have fired by 4 s.
        idle(3);
        assertTrue(events.seen.indexOf("show failed show time out") < 0);
        idle(1);
        assertTrue(events.seen.contains("show failed show time out"));
    }
}
