package statistic;

import app.cache.CacheManager;

import com.common.common.utils.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Platform 4: attribution events kept apart from the own-server events and handed on in their own
 * batches (RequestManager.dispatch, type "attribution").
 */
public class AttributionEventReporter {
    /**
     * A cache of its own, apart from the "event" cache, so these records go out in separate
     * batches.
     */
    static final CacheManager cache = new CacheManager("attribution");

    public static void reportEvent(String eventId, HashMap<String, Object> properties) {
        HashMap<String, Object> record = new HashMap<>();
        record.put("event", eventId);
        record.put("params", properties);
        LogUtils.debug("COM-AttributionEventReporter", "reportEvent " + eventId);
        // Kept only; sending happens when the cache's batch is handed on.
        cache.add(new Gson().toJson(record));
    }
}
