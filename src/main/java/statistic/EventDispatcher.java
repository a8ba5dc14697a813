package statistic;

import android.content.Context;

import app.cache.CacheManager;
import app.cache.ManagerRunnable;

import com.android.volley.RequestQueue;
import com.common.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * Legacy label events (id, label, count, duration): kept in the cache and handed on in batches
 * through RequestManager.dispatch (type "label"); going to background flushes them on the executor.
 */
public class EventDispatcher {
    private static final String TAG = "COM-EventDispatcher";
    private static final EventDispatcher instance = new EventDispatcher();

    final CacheManager cache = new CacheManager("label");
    /**
     * Null until init; init must run before onBackground, or execute throws NullPointerException.
     */
    private ExecutorService executor;

    private EventDispatcher() {
    }

    /**
     * The queue is not used here: batches go out through RequestManager, which takes the same queue.
     */
    public static void init(Context context, RequestQueue queue, ExecutorService executor) {
        instance.executor = executor;
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void onBackground() {
        // The flush runs on the executor, not on the calling thread.
        executor.execute(new ManagerRunnable(cache));
    }

    public static void logEvent(String eventId, String label) {
        instance.add(eventId, label, 1, 0);
    }

    public static void logCountEventWithLabel(String eventId, String label, int n) {
        instance.add(eventId, label, n, 0);
    }

    public static void logNumericEvent(String eventId, int n) {
        instance.add(eventId, null, n, 0);
    }

    public static void logDurationWithLabel(String eventId, String label, int n, int duration) {
        instance.add(eventId, label, n, duration);
    }

    public static void logDuration(String eventId, int duration) {
        instance.add(eventId, null, 1, duration);
    }

    public static void logEventOnly(String eventId) {
        instance.add(eventId, null, 1, 0);
    }

    /**
     * @param duration milliseconds, 0 when the event has no duration
     */
    private void add(String eventId, String label, int count, int duration) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", eventId);
            // A null label leaves the "label" key out rather than writing null.
            if (label != null) {
                record.put("label", label);
            }
            record.put("count", count);
            // Zero or a negative duration is left out, so the record reads as one without
            // duration.
            if (duration > 0) {
                record.put("duration", duration);
            }
            cache.add(record.toString());
        } catch (JSONException e) {
            LogUtils.logError(TAG, "event " + eventId + " dropped: " + e.getMessage());
        }
    }
}
