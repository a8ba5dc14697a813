package statistic;

import android.app.Application;

import app.cache.CacheManager;

import com.common.common.utils.AppInfoUtils;
import com.common.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Own-server statistics (platform 1): keeps each event with the app's identifiers and hands
 * them on in batches through the cache's store (RequestManager.dispatch, type "event").
 */
public class EventUploader {
    private static final String TAG = "COM-EventUploader";

    static final CacheManager cache = new CacheManager("event");
    /** Identifiers sent with every event, e.g. "gaid" once the advertising id is known. */
    private static final Map<String, String> ids = new HashMap<>();

    public static void init(Application app) {
        // Only events kept after init carry pkg and app_ver; earlier ones have just the ids set by
        // then.
        updateId("pkg", app.getPackageName());
        updateId("app_ver", AppInfoUtils.getInstance().getVersionName(app));
        LogUtils.debug(TAG, "init " + ids);
    }

    /**
     * @param jsonParams the event's properties as a JSON object
     */
    public static void upload(String eventId, String jsonParams) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", eventId);
            // jsonParams must be a JSON object; an array or unreadable text drops the whole event.
            record.put("params", new JSONObject(jsonParams));
            // Same lock as updateId, so the map never changes while it is copied into the record.
            synchronized (ids) {
                for (Map.Entry<String, String> id : ids.entrySet()) {
                    // Ids are put after "event" and "params", so an id with either name would
                    // overwrite that field.
                    record.put(id.getKey(), id.getValue());
                }
            }
            cache.add(record.toString());
        } catch (JSONException e) {
            LogUtils.logError(TAG, "event " + eventId + " dropped, bad params: " + jsonParams);
        }
    }

    /**
     * Hands the kept events on now instead of waiting for a full batch.
     */
    public static void flush() {
        // Goes straight to the cache's store, skipping the batch size.
        cache.store.flush();
    }

    public static void updateId(String key, String value) {
        synchronized (ids) {
            ids.put(key, value);
        }
    }
}
