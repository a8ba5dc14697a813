/*
 * Stand-in for the Google Mobile Ads SDK's AdLoader: loads native ads of one unit. A load answers
 * on the main thread: no fill (AdListener.onAdFailedToLoad) for a unit the test refuses, else a
 * native ad (StandInNativeAd) to the native listener, made as the options ask.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.StandInNativeAd;

import standin.AdNetworkStandIn;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private final NativeAdOptions options;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
        options = b.options;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored here; the SDK sends its targeting and extras with the load.
        AdNetworkStandIn.post(() -> {
            if (AdNetworkStandIn.refuses(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
                }
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new StandInNativeAd(adUnitId, options, adListener));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions options = new NativeAdOptions.Builder().build();

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
