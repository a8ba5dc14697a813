package analytics.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.common.common.utils.SharedStoreHolder;
import com.common.route.Router;
import com.common.route.gaid.GaidProvider;
import com.common.route.statistic.af.AppsFlyerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import privacy.ConsentManager;
import statistic.AttributionStatistic;

/** The app is started by Robolectric (GameApp) before each test. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so a test's Locale.setDefault is undone in restore.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        // Reset after each test so a stage chosen by one test does not carry into the next.
        TtRegisterReporter.triggerStage = 0;
    }

    private static int count(String name) {
        int n = 0;
        // Counts over all events recorded in the process, so tests compare with a count taken
        // first.
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().getEvents()) {
            n += e.name.equals(name) ? 1 : 0;
        }
        return n;
    }

    private static AppsFlyerLib.Event last(String name) {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        // Searched from the end so the most recent match is returned; null when none.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    @Test
    public void startInitialisesAppsFlyerThroughTheProviderWithNoBuiltInKey() {
        assertTrue(Router.getProvider(AppsFlyerProvider.class) instanceof AppsFlyerProviderImpl);
        assertTrue(AppsFlyerTracker.getInstance().initialized);
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        // The dev key is empty: none is built in.
        assertEquals("", AppsFlyerLib.getInstance().getDevKey());
    }

    @Test
    public void eventThroughTheProviderReachesAppsFlyerWithItsValues() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("level", 3);
        props.put("mode", "hard");
        AttributionStatistic.trackEvent("level_up", props);
        assertEquals(props, last("level_up").values);
    }

    @Test
    public void revenueIsSentTimesTheDefaultProportion() {
        Router.getProvider(AppsFlyerProvider.class).onEventRevenue(app, 10f, "gem", "gem_pack_1", "USD");
        AppsFlyerLib.Event e = last("in_app_purchase");
        // 10 is sent as 7.0, so the default proportion is 0.7; 1e-4 allows for float rounding.
        assertEquals(7.0f, (Float) e.values.get("af_revenue"), 1e-4f);
        assertEquals("gem_pack_1", e.values.get("af_content_id"));
        assertEquals("USD", e.values.get("af_currency"));
    }

    @Test
    public void ttRegisterIsSentOnceAndOnlyAtTheChosenStage() {
        // Only stage 2 sends tt_register.
        TtRegisterReporter.triggerStage = 2;
        AppsFlyerProvider provider = Router.getProvider(AppsFlyerProvider.class);
        int before = count("tt_register");
        provider.onEventOnLineTime(610L, 20);   // crosses 10 min: stage 1
        assertEquals(before, count("tt_register"));
        provider.onEventOnLineTime(2410L, 20);  // crosses 40 min: stage 2
        assertEquals(before + 1, count("tt_register"));
        // The same total again crosses no new stage, so nothing more is sent.
        provider.onEventOnLineTime(2410L, 20);
        assertEquals(before + 1, count("tt_register"));
    }

    @Test
    public void advertisingIdIsFetchedAndCachedAtStartUp() throws InterruptedException {
        String cached = null;
        // Polls up to 100 × 50 ms = 5 s, since the id is fetched asynchronously at start-up.
        for (int i = 0; i < 100 && cached == null; i++) {
            Thread.sleep(50);
            cached = GaidProviderImpl.getCachedGaid("gaid");
        }
        assertNotNull(cached);
        assertEquals(cached, Router.getProvider(GaidProvider.class).getGAID());
    }

    @Test
    public void advertisingIdIsWithheldInTheEeaUntilAdsConsent() {
        GaidProviderImpl provider = new GaidProviderImpl();
        provider.cacheGaid("gaid", "id-1");
        // GERMANY gives country "DE", in the EEA list, when no SIM country is set.
        Locale.setDefault(Locale.GERMANY);
        assertNull(provider.getGAID());
        // The consent stored under ConsentManager's key releases the cached id.
        SharedStoreHolder.getInstance().putBoolean(app, ConsentManager.KEY_ADS_PERSONALIZATION, true);
        assertEquals("id-1", provider.getGAID());
    }

    @Test
    public void startWithoutDelayAbroadSetsTheConsentFirst() {
        Locale.setDefault(Locale.US);
        // Cleared first so the assertion shows initSdk set the consent.
        AppsFlyerLib.getInstance().setConsentData(null);
        new AppsFlyerTracker().initSdk(app, false);
        assertNotNull(AppsFlyerLib.getInstance().getConsent());
    }

    @Test
    public void delayEndedByPlayTimeMakesEventsReadyAndSendsThePendingDayStart() {
        Locale.setDefault(Locale.CHINA);  // play time ends the delay only in the home region
        AppsFlyerTracker tracker = new AppsFlyerTracker();
        tracker.initSdk(app, true);
        int days = count("day_1_start");
        int purchases = count("in_app_purchase");
        // Both are held back while the delay lasts.
        tracker.reportNextDayStart(app);
        tracker.reportRevenue(app, 10f, "gem", "gem_pack_1", "USD");
        assertEquals(days, count("day_1_start"));
        assertEquals(purchases, count("in_app_purchase"));

        // The stored liveTime matches the 300 seconds passed to onPlayTimeChecked.
        SharedStoreHolder.getInstance().putString(app, "liveTime", "300");
        tracker.onPlayTimeChecked(300L, 60);
        // The day start held during the delay is sent once the delay ends.
        assertEquals(days + 1, count("day_1_start"));
        tracker.reportRevenue(app, 10f, "gem", "gem_pack_1", "USD");
        assertEquals(purchases + 1, count("in_app_purchase"));
    }
}
