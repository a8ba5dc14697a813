package statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.announce.AnnouncementReporter;
import app.cache.CacheEntry;
import app.cache.CacheManager;

import com.common.common.OnlineConfigHelper;
import com.common.common.utils.PreferencesStore;
import com.common.common.utils.SharedStoreHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;

import remote.config.RemoteConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stores are static: start each test with nothing kept.
        EventUploader.flush();
        AttributionEventReporter.cache.store.flush();
    }

    /** The newest kept record of the event, or null. */
    private static JSONObject kept(CacheManager cache, String event) throws Exception {
        synchronized (cache.store) {
            // Searching newest first means an event logged twice yields its latest record.
            for (int i = cache.store.entries.size() - 1; i >= 0; i--) {
                CacheEntry entry = cache.store.entries.get(i);
                // Each record is a JSON string holding "event", "params" and "pkg".
                JSONObject record = new JSONObject(entry.record);
                if (event.equals(record.optString("event"))) {
                    return record;
                }
            }
        }
        return null;
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private void putPrefs(String key, String json) {
        SharedStoreHolder.getInstance().putString(app, key, json);
    }

    @Test
    public void loggedEventReachesUploader() throws Exception {
        StatisticHelper.logEventMap("level_end", map("level", 3));
        JSONObject record = kept(EventUploader.cache, "level_end");
        assertEquals(3, record.getJSONObject("params").getInt("level"));
        assertEquals(app.getPackageName(), record.getString("pkg"));
    }

    @Test
    public void announcementReportReachesUploader() throws Exception {
        AnnouncementReporter.reportClose(1);
        assertEquals("stop_service", kept(EventUploader.cache, "announcement_close").getJSONObject("params").getString("type"));
    }

    @Test
    public void backgroundAndForegroundSendRealDuration() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        StatisticHelper.logSimpleEvent("stage_clear");
        activity.pause().stop();
        assertEquals("stage_clear", kept(EventUploader.cache, "app_background").getJSONObject("params").getString("last_event"));

        // As if the background began 5 s ago.
        Long stored = PreferencesStore.getInstance().getLong("app_background");
        PreferencesStore.getInstance().putLong("app_background", stored - 5000);
        activity.start();
        long duration = kept(EventUploader.cache, "app_foreground").getJSONObject("params").getLong("background_duration");
        // The 5000 ms moved back, plus under 1 s of test run, gives a duration of 5000 to 5999.
        assertTrue(duration >= 5000 && duration < 6000);
    }

    @Test
    public void remoteConfigAnswersOnlineParam() {
        // Remote config turns on only once online params are stored.
        assertFalse(RemoteConfigHelper.isRemoteConfigEnabled());
        putPrefs("online_config_params", "{\"given_gift\":1}");
        assertTrue(RemoteConfigHelper.isRemoteConfigEnabled());
        assertEquals("1", RemoteConfigHelper.getConfigValue("given_gift"));
        assertEquals("1", OnlineConfigHelper.getOnlineConfigParams("given_gift"));
        // An absent key gives "" rather than null.
        assertEquals("", RemoteConfigHelper.getConfigValue("absent"));
    }

    @Test
    public void platformOneReachesThirdPartyConfig() {
        putPrefs(ThirdPartyConfig.PREFS_KEY, "{\"ab_group\":\"b\"}");
        assertEquals("b", RemoteConfigHelper.getConfigValueByPlatform("ab_group", 1));
        // Only platform 1 reads ThirdPartyConfig's prefs. Platform 0 gives "" for the same key.
        assertEquals("", RemoteConfigHelper.getConfigValueByPlatform("ab_group", 0));
    }

    @Test
    public void matchesFlagRules() {
        assertTrue(StatisticHelper.matchesFlag(3));
        assertTrue(StatisticHelper.matchesFlag(3, 0));
        assertFalse(StatisticHelper.matchesFlag(3, 0, 1));
        assertTrue(StatisticHelper.matchesFlag(4, 1, 4));
    }

    @Test
    public void trackEventFiltersAndRenames() throws Exception {
        // Flag 2 alone must not reach the uploader.
        StatisticHelper.logEventMap("no_sink", map("a", 1), 2);
        // Without ad_type, ad_show is dropped. With ad_type, it is kept under ad_show_video.
        StatisticHelper.logEventMap("ad_show", map("pos", "home"));
        StatisticHelper.logEventMap("ad_show", map("ad_type", "video"));
        assertNull(kept(EventUploader.cache, "no_sink"));
        assertNull(kept(EventUploader.cache, "ad_show"));
        assertEquals("video", kept(EventUploader.cache, "ad_show_video").getJSONObject("params").getString("ad_type"));
    }

    @Test
    public void attSwitchesAttributionAndIsNotSent() throws Exception {
        // att chooses whether the event also goes to attribution, and it is removed from the
        // uploaded params.
        StatisticHelper.logEventMap("purchase", map("att", true), 1, 4);
        StatisticHelper.logEventMap("tutorial", map("att", false), 1, 4);
        assertFalse(kept(EventUploader.cache, "purchase").getJSONObject("params").has("att"));
        assertNotNull(kept(AttributionEventReporter.cache, "purchase"));
        assertNull(kept(AttributionEventReporter.cache, "tutorial"));
    }

    @Test
    public void onlineFlushEventsAreHandedOnAtOnce() throws Exception {
        // The two names are split by a full-width comma and a space, and level_end must still be
        // matched.
        putPrefs("online_config_params", "{\"dbt_flush_events\":\"boss_kill， level_end\"}");
        // The list is read once per process; the app's start already read it without this config.
        Field flushEvents = StatisticHelper.class.getDeclaredField("flushEvents");
        flushEvents.setAccessible(true);
        // Clearing the cached list makes the next event read the config above.
        flushEvents.set(null, null);

        StatisticHelper.logSimpleEvent("coin_get", 1);
        assertNotNull(kept(EventUploader.cache, "coin_get"));
        StatisticHelper.logSimpleEvent("level_end", 1);
        // Logging level_end hands on everything kept at once, coin_get included.
        assertTrue(EventUploader.cache.store.entries.isEmpty());
        // This clears the list again, so later tests read it without this config.
        flushEvents.set(null, null);
    }
}
