/*
 * Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader: a load answers loaded with a native ad of
 * the unit (no view: the app renders it) and then its creative id, or failed for a unit the test
 * refuses. render() fills the binder's text views and media container with the ad and makes a
 * click on the ad's view report clicked.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.StandInMaxAd;

import java.util.HashSet;
import java.util.Set;

import standin.AdNetworkStandIn;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Set<MaxAd> loadedAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdReviewListener reviewListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    public void loadAd() {
        AdNetworkStandIn.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (AdNetworkStandIn.refuses(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, StandInMaxAd.error(204, "No fill"));
                return;
            }
            StandInMaxAd ad = new StandInMaxAd(adUnitId, new MaxNativeAd("Ad of " + adUnitId,
                    "Native ad of unit " + adUnitId, "AppLovin", "Open", 1.91f));
            loadedAds.add(ad);
            listener.onNativeAdLoaded(null, ad);
            if (reviewListener != null) {
                reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
            }
        });
    }

    /** Fills the view with a loaded ad of this loader; false for an ad it did not load. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (destroyed || !loadedAds.contains(ad)) {
            return false;
        }
        MaxNativeAdViewBinder binder = view.binder;
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(view, binder.titleId, nativeAd.title);
        setText(view, binder.bodyId, nativeAd.body);
        setText(view, binder.advertiserId, nativeAd.advertiser);
        setText(view, binder.callToActionId, nativeAd.callToAction);
        View icon = binder.iconId == 0 ? null : view.findViewById(binder.iconId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        View media = binder.mediaContentId == 0 ? null : view.findViewById(binder.mediaContentId);
        if (media instanceof ViewGroup) {
            ImageView image = new ImageView(view.getContext());
            image.setImageDrawable(new ColorDrawable(Color.DKGRAY));
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The options view stays empty in this stub; the SDK puts the network's options (privacy)
        // view there.
        binder.mainView.setOnClickListener(v -> AdNetworkStandIn.post(() -> {
            if (listener != null && loadedAds.contains(ad)) {
                listener.onNativeAdClicked(ad);
            }
        }));
        return true;
    }

    private static void setText(View root, int id, String text) {
        View view = id == 0 ? null : root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void destroy(MaxAd ad) {
        loadedAds.remove(ad);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        reviewListener = null;
        loadedAds.clear();
    }
}
