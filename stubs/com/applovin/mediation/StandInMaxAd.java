/*
 * Stand-in for the ads the AppLovin MAX SDK hands to listeners (not an SDK type): an ad of one
 * unit filled by AppLovin itself (or the network standin.AdNetworkStandIn.setNetwork names),
 * earning the unit's price (standin.AdNetworkStandIn.price) as exact revenue, with a creative id
 * of its own.
 */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public final class StandInMaxAd implements MaxAd {
    private static final AtomicInteger creatives = new AtomicInteger();

    private final String adUnitId;
    private final double revenue;
    private final String networkName;
    private final String creativeId;
    private final MaxNativeAd nativeAd;

    public StandInMaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.revenue = AdNetworkStandIn.price(adUnitId);
        this.networkName = AdNetworkStandIn.network(adUnitId, "AppLovin");
        this.creativeId = "max-" + adUnitId + "-" + creatives.incrementAndGet();
        this.nativeAd = nativeAd;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{" + adUnitId + ", " + networkName + ", " + revenue + ", " + creativeId + "}";
    }

    /** The error MAX reports for a failed load or display. */
    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError{" + code + ", " + message + "}";
            }
        };
    }
}
