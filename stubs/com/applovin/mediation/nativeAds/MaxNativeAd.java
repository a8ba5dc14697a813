/*
 * Stand-in for the AppLovin MAX SDK's MaxNativeAd: the native content of a loaded MAX ad (title,
 * body, advertiser, call to action and a media image of 1.91:1, the usual native image shape).
 */
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    /**
     * No getTitle-style getters here, unlike the SDK.
     */
    final String title;
    final String body;
    final String advertiser;
    final String callToAction;
    private final float mediaContentAspectRatio;

    public MaxNativeAd(String title, String body, String advertiser, String callToAction,
                       float mediaContentAspectRatio) {
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }
}
