/*
 * Stand-in for the IronSource SDK's AdInfo: which network and instance filled an ad, and its
 * revenue (the unit's price, see standin.AdNetworkStandIn).
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;
    private final double revenue;

    public AdInfo(String adUnit, String adNetwork, String instanceName, String instanceId, double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + ", adNetwork=" + adNetwork + ", instanceName=" + instanceName
                + ", instanceId=" + instanceId + ", revenue=" + revenue + "}";
    }
}
