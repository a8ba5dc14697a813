/*
 * Stand-in for the LevelPlay SDK's LevelPlayAdInfo: which network and instance filled an ad unit,
 * its format and revenue (the unit's price, see standin.AdNetworkStandIn).
 */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId, String adFormat, String adNetwork, String instanceName, String instanceId, double revenue) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdFormat() {
        return adFormat;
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
        return "LevelPlayAdInfo{adUnitId=" + adUnitId + ", adFormat=" + adFormat + ", adNetwork=" + adNetwork
                + ", instanceName=" + instanceName + ", instanceId=" + instanceId + ", revenue=" + revenue + "}";
    }
}
