/*
 * Stand-in for the AppLovin MAX SDK's MaxAd: the ad MAX hands to listeners (network that filled
 * it, unit, revenue and its precision, native content). The stand-in's ads are StandInMaxAd.
 */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    String getAdUnitId();

    double getRevenue();

    String getRevenuePrecision();

    MaxNativeAd getNativeAd();
}
