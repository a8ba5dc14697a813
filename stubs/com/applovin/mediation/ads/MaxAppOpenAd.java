/*
 * Stand-in for the AppLovin MAX SDK's MaxAppOpenAd: loads and shows one app-open ad of a unit
 * (see FullscreenAdStandIn for the answers).
 */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public class MaxAppOpenAd {
    private final FullscreenAdStandIn ad;

    public MaxAppOpenAd(String adUnitId, Context context) {
        ad = new FullscreenAdStandIn(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        ad.reviewListener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.show(null);
    }
}
