package report;

import android.content.Context;

import app.network.RequestManager;

import com.common.common.utils.ActiveDayCounter;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedStoreHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retention through the ordered dispatch (RequestManager, type "retention"): the active day once
 * per day, and each app run level.
 */
public class RetentionReporter {
    /**
     * A different key from RetentionStatistic's, so each path reports a day once on its own.
     */
    static final String REPORTED_DAY = "retention_report_day";
    private static final RetentionReporter instance = new RetentionReporter();

    private RetentionReporter() {
    }

    public static RetentionReporter getInstance() {
        return instance;
    }

    public void reportRetention(Context context) {
        int day = ActiveDayCounter.getInstance().getDayIndex(context);
        // -1 stands for nothing reported yet, so the first call on a day goes through.
        if (SharedStoreHolder.getInstance().getInt(REPORTED_DAY, -1) == day) {
            return;
        }
        dispatch("retention", "day", day);
        // Marked after dispatch returns; a later call with the same day index returns above.
        SharedStoreHolder.getInstance().putInt(REPORTED_DAY, day);
    }

    public void reportAppRunLevel(int appRunLevel) {
        dispatch("app_run_level", "level", appRunLevel);
    }

    private void dispatch(String event, String key, int value) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", event);
            record.put(key, value);
            RequestManager.dispatch(record.toString(), "retention");
        } catch (JSONException e) {
            LogUtils.logError("COM-RetentionReporter", event + " dropped: " + e.getMessage());
        }
    }
}
