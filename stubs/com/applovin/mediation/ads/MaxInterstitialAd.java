/*
 * Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loads and shows one interstitial of a
 * unit (see FullscreenAdStandIn for the answers).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public class MaxInterstitialAd {
    private final FullscreenAdStandIn ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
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

    public void setLocalExtraParameter(String key, Object value) {
        ad.localExtras.put(key, value);
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(Activity activity) {
        ad.show(null);
    }
}
