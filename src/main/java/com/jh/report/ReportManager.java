package com.jh.report;

import com.jh.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 子平台的竞价价格和收益上报。
 */
public class ReportManager {
    /**
     * Created eagerly with the class, so every caller shares one set of maps.
     */
    private static final ReportManager instance = new ReportManager();

    private final Map<String, double[]> biddingPrices = new HashMap<>();
    private final Map<String, String> creativeIds = new HashMap<>();

    public static ReportManager getInstance() {
        return instance;
    }

    /** Keeps the bid price, the best losing price and platform of the child placement shown. */
    public synchronized void saveBiddingPrice(String childPid, double price, double losePrice, int losePlat) {
        if (childPid == null) {
            return;
        }
        // Stored as {price, losePrice, losePlat}, with the platform id held as a double. A later
        // save for the same child placement replaces the earlier one.
        biddingPrices.put(childPid, new double[]{price, losePrice, losePlat});
    }

    /** Reports a child placement's revenue (micros) for the MAX unit. */
    public void reportPrice(String pid, String price, String unitId) {
        LogUtils.LogDByDebug("ReportManager reportPrice pid " + pid + " price " + price + " unit " + unitId);
    }

    /** The creative id last known for a child placement, or "". */
    public synchronized String getCreativeId(String pid) {
        // A pid with no entry gives "" rather than null.
        String id = creativeIds.get(pid);
        return id == null ? "" : id;
    }
}
