package app.cache;

import app.network.RequestManager;

import com.common.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps event records until they are handed on as one batch to RequestManager.dispatch. A batch
 * goes out when BATCH_SIZE records are kept, or when the owner flushes the store (directly, or
 * through ManagerRunnable on an executor).
 */
public final class CacheManager {
    static final int BATCH_SIZE = 20;

    public final Store store;

    public CacheManager(String type) {
        this.store = new Store(type);
    }

    /**
     * Keeps one record (a JSON object as text) with its creation time.
     */
    public void add(String record) {
        // The size comes from the same locked add, so the twentieth record triggers the flush.
        // Another add can come in before flush takes the lock, so a batch may hold more than
        // BATCH_SIZE.
        if (store.add(new CacheEntry(record, System.currentTimeMillis())) >= BATCH_SIZE) {
            store.flush();
        }
    }

    public static final class Store {
        private final String type;
        /** Kept records in arrival order; guarded by this store. */
        public final List<CacheEntry> entries = new ArrayList<>();

        Store(String type) {
            this.type = type;
        }

        synchronized int add(CacheEntry entry) {
            entries.add(entry);
            return entries.size();
        }

        /**
         * Hands every kept record on as one JSON array, each record with its "time", and empties the store.
         */
        public synchronized void flush() {
            // With nothing kept there is no dispatch, so an empty array is never sent.
            if (entries.isEmpty()) {
                return;
            }
            JSONArray batch = new JSONArray();
            for (CacheEntry entry : entries) {
                try {
                    JSONObject record = new JSONObject(entry.record);
                    // Replaces any "time" the record already carries.
                    record.put("time", entry.mCreateTime);
                    batch.put(record);
                } catch (JSONException e) {
                    // A record that is not a JSON object is left out of the batch, but it is still
                    // cleared with the rest.
                    LogUtils.logError("COM-CacheManager", "bad record dropped: " + entry.record);
                }
            }
            LogUtils.debug("COM-CacheManager", "flush " + type + ": " + batch.length() + " records");
            RequestManager.dispatch(batch.toString(), type);
            // Cleared only after dispatch returns; if dispatch throws, every record stays for the
            // next flush.
            entries.clear();
        }
    }
}
