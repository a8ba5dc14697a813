/*
 * Stand-in helper (not an SDK type) for the AppLovin MAX SDK's full-screen ads (MaxInterstitialAd,
 * MaxRewardedAd, MaxAppOpenAd): a load answers loaded (then the creative id) or, for a unit the
 * test refuses, failed; a show consumes the loaded ad and reports displayed and its revenue, then,
 * on a later turn of the main loop, the reward (rewarded ads) and hidden (display failed when
 * nothing is loaded or the unit is refused by then). Listeners are read when an answer is given,
 * so a listener set while a load runs gets its answer.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInMaxAd;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworkStandIn;

final class FullscreenAdStandIn {
    static final int NO_FILL = 204;
    static final int NOT_READY = -24;

    private final String adUnitId;
    final Map<String, Object> localExtras = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAdReviewListener reviewListener;
    private StandInMaxAd loadedAd;

    FullscreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void load() {
        AdNetworkStandIn.post(() -> {
            MaxAdListener l = listener;
            if (AdNetworkStandIn.refuses(adUnitId)) {
                loadedAd = null;
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, StandInMaxAd.error(NO_FILL, "No fill"));
                }
                return;
            }
            StandInMaxAd ad = new StandInMaxAd(adUnitId, null);
            loadedAd = ad;
            if (l != null) {
                l.onAdLoaded(ad);
            }
            if (reviewListener != null) {
                reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
            }
        });
    }

    boolean isReady() {
        return loadedAd != null;
    }

    /** Shows the loaded ad; reward is granted before hiding when not null. */
    void show(MaxReward reward) {
        StandInMaxAd ad = loadedAd;
        loadedAd = null;
        AdNetworkStandIn.post(() -> {
            MaxAdListener l = listener;
            if (ad == null || AdNetworkStandIn.refuses(adUnitId)) {
                if (l != null) {
                    l.onAdDisplayFailed(new StandInMaxAd(adUnitId, null), StandInMaxAd.error(NOT_READY, "Ad not ready"));
                }
                return;
            }
            if (l != null) {
                l.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            AdNetworkStandIn.post(() -> {
                MaxAdListener closing = listener;
                if (reward != null && closing instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) closing).onUserRewarded(ad, reward);
                }
                if (closing != null) {
                    closing.onAdHidden(ad);
                }
            });
        });
    }
}
