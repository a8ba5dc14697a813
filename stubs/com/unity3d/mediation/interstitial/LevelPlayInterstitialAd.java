/*
 * Stand-in for the LevelPlay SDK's LevelPlayInterstitialAd: one interstitial ad unit. loadAd()
 * answers on the main thread through the listener set at that time: loaded (revenue = the unit's
 * price) or failed for an ad unit id the test refuses (standin.AdNetworkStandIn). showAd() shows
 * the loaded ad once: displayed, its impression data to IronSource's impression listeners, then
 * closed; without a loaded ad it answers a display failure.
 */
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import standin.AdNetworkStandIn;

public class LevelPlayInterstitialAd {
    private static final String FORMAT = "interstitial";
    private static final String NETWORK = "ironsource";

    private final String adUnitId;
    private volatile LevelPlayInterstitialAdListener listener;
    private volatile LevelPlayAdInfo readyAd;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworkStandIn.post(adUnitId, () -> {
            LevelPlayInterstitialAdListener l = listener;
            if (AdNetworkStandIn.refuses(adUnitId)) {
                readyAd = null;
                if (l != null) {
                    l.onAdLoadFailed(new LevelPlayAdError(adUnitId, 627, "no fill for ad unit " + adUnitId));
                }
                return;
            }
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, FORMAT, NETWORK, "Bidding", adUnitId, AdNetworkStandIn.price(adUnitId));
            readyAd = info;
            if (l != null) {
                l.onAdLoaded(info);
            }
        });
    }

    public boolean isAdReady() {
        return readyAd != null;
    }

    /**
     * The activity is ignored in this stub; the real LevelPlay SDK opens the ad on top of it.
     */
    public void showAd(Activity activity) {
        AdNetworkStandIn.post(() -> {
            LevelPlayInterstitialAdListener l = listener;
            LevelPlayAdInfo info = readyAd;
            if (info == null) {
                if (l != null) {
                    l.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 509, "no ad loaded for " + adUnitId), null);
                }
                return;
            }
            readyAd = null;
            if (l != null) {
                l.onAdDisplayed(info);
            }
            IronSource.deliverImpressionData(new ImpressionData(adUnitId, FORMAT, NETWORK, info.getRevenue(), "BID"));
            AdNetworkStandIn.post(() -> {
                LevelPlayInterstitialAdListener end = listener;
                if (end != null) {
                    end.onAdClosed(info);
                }
            });
        });
    }
}
