package com.jh.utils;

import java.util.HashMap;

import statistic.StatisticHelper;

/**
 * 广告收益（一次展示的价值）上报到统计。
 */
public class PurchaseReporter {
    private static final PurchaseReporter instance = new PurchaseReporter();

    public static PurchaseReporter getInstance() {
        return instance;
    }

    /**
     * The constructor fixes the values that identify the impression. The setters fill the rest
     * before reporting.
     */
    public static class PurchaseData {
        final double revenue;
        final int platId;
        final String adzCode;
        final String networkName;
        /** 1 video on an interstitial zone, -1 not, 0 not told. */
        final int intToVideo;
        String precisionTypeStr = "";
        boolean invalidRevenue;
        String creativeIdPrimary = "";
        String creativeId = "";
        int showType;

        public PurchaseData(double revenue, int platId, String adzCode, String networkName) {
            // intToVideo 0 means the caller did not say.
            this(revenue, platId, adzCode, networkName, 0);
        }

        public PurchaseData(double revenue, int platId, String adzCode, String networkName, int intToVideo) {
            this.revenue = revenue;
            this.platId = platId;
            this.adzCode = adzCode;
            this.networkName = networkName;
            this.intToVideo = intToVideo;
        }

        public void setPrecisionTypeStr(String precisionTypeStr) {
            this.precisionTypeStr = precisionTypeStr;
        }

        public void setInvalidRevenue(boolean invalidRevenue) {
            this.invalidRevenue = invalidRevenue;
        }

        public void setCreativeIdPrimary(String creativeIdPrimary) {
            this.creativeIdPrimary = creativeIdPrimary;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        /**
         * Every field is sent, including unset defaults ("", false, 0). These keys are what the
         * statistics event carries, so renaming one changes the reported data.
         */
        HashMap<String, Object> toParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("revenue", revenue);
            params.put("platId", platId);
            params.put("adzCode", adzCode);
            params.put("network", networkName);
            params.put("intToVideo", intToVideo);
            params.put("precision", precisionTypeStr);
            params.put("invalid", invalidRevenue);
            params.put("creativeIdPrimary", creativeIdPrimary);
            params.put("creativeId", creativeId);
            params.put("showType", showType);
            return params;
        }
    }

    /** A MAX impression's revenue; a filtered one (canReport false) is sent as invalid. */
    public void reportMaxAppPurchase(PurchaseData data, boolean canReport) {
        if (!canReport) {
            // Filtered revenue is still sent, only flagged. The flag stays on this data object.
            data.setInvalidRevenue(true);
        }
        report("max", data);
    }

    public void reportIrsAppPurchase(PurchaseData data) {
        report("irs", data);
    }

    private void report(String mediation, PurchaseData data) {
        HashMap<String, Object> params = data.toParams();
        // Added after toParams, and no field uses this key.
        params.put("mediation", mediation);
        LogUtils.LogDByDebug("PurchaseReporter " + params);
        StatisticHelper.logEventMap("ad_purchase", params);
    }
}
