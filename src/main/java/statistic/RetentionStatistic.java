package statistic;

import android.content.Context;

import com.common.common.utils.ActiveDayCounter;
import com.common.common.utils.SharedStoreHolder;

/**
 * Retention as legacy label events (EventDispatcher): "retention" labelled "day_N" once per
 * active day, and "app_run_level" labelled with the level.
 */
public class RetentionStatistic {
    /**
     * A different key from RetentionReporter's, so both paths report each day independently.
     */
    static final String REPORTED_DAY = "retention_stat_day";

    public static void reportRetention(Context context) {
        int day = ActiveDayCounter.getInstance().getDayIndex(context);
        if (SharedStoreHolder.getInstance().getInt(REPORTED_DAY, -1) == day) {
            return;
        }
        // Example: day index 2 gives label "day_2".
        EventDispatcher.logEvent("retention", "day_" + day);
        SharedStoreHolder.getInstance().putInt(REPORTED_DAY, day);
    }

    public static void reportAppRunLevel(int appRunLevel) {
        EventDispatcher.logEvent("app_run_level", String.valueOf(appRunLevel));
    }
}
