/*
 * Stand-in for the IronSource SDK's ImpressionData: what one shown ad earned (revenue = the unit's
 * price, see standin.AdNetworkStandIn), from which network, for which ad unit and format.
 */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String mediationAdUnitId;
    private final String adUnit;
    private final String adNetwork;
    private final double revenue;
    private final String precision;

    public ImpressionData(String mediationAdUnitId, String adUnit, String adNetwork, double revenue, String precision) {
        this.mediationAdUnitId = mediationAdUnitId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.precision = precision;
    }

    /** The ad unit id the impression belongs to (for the rewarded video: the app key). */
    public String getMediationAdUnitId() {
        return mediationAdUnitId;
    }

    /** The ad format: "interstitial" or "rewarded_video". */
    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        return "ImpressionData{mediationAdUnitId=" + mediationAdUnitId + ", adUnit=" + adUnit + ", adNetwork=" + adNetwork
                + ", revenue=" + revenue + ", precision=" + precision + "}";
    }
}
