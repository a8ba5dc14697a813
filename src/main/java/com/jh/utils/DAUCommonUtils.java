package com.jh.utils;

import com.jh.adapters.AdConfigs.AdConfig2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 平台每日请求次数上限（timesLimit 的第一段）。
 */
public class DAUCommonUtils {
    private static final DAUCommonUtils instance = new DAUCommonUtils();

    private final Map<String, Integer> requestCounts = new HashMap<>();
    private String countDay = "";

    public static DAUCommonUtils getInstance() {
        return instance;
    }

    /**
     * True while this platform has made fewer requests today in this zone than the limit (then
     * this call counts as one). timesLimit is "request,return,show,click"; 0 or empty is no limit.
     */
    public synchronized boolean canReqMaxNum(AdConfig2 config, String timesLimit, int platId) {
        int limit = 0;
        if (timesLimit != null && !timesLimit.trim().isEmpty()) {
            try {
                // Only the first field counts, e.g. "30,5,3,1" gives 30. Text that does not parse
                // means no limit.
                limit = Integer.parseInt(timesLimit.split(",")[0].trim());
            } catch (NumberFormatException e) {
                limit = 0;
            }
        }
        // The day follows the device's local clock. The first call on a new day clears the counts
        // of every zone and platform.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(countDay)) {
            countDay = today;
            requestCounts.clear();
        }
        // config must not be null.
        String key = config.adzId + "_" + platId;
        Integer count = requestCounts.get(key);
        int done = count == null ? 0 : count;
        // A refused request is not counted.
        if (limit > 0 && done >= limit) {
            return false;
        }
        requestCounts.put(key, done + 1);
        return true;
    }
}
