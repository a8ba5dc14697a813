/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdView: the app's native ad layout (FrameLayout)
 * and its asset views. setNativeAd fills the headline, body and call-to-action views with the
 * ad's assets and the media view with its media; the ad reports its impression once this view is
 * on screen (attached to a window), and a click on any asset view reports clicked and opened.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        // This stub writes the text assets itself; with the SDK the app sets them before
        // setNativeAd.
        setText(headlineView, ad.getHeadline());
        setText(bodyView, ad.getBody());
        setText(callToActionView, ad.getCallToAction());
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }
        for (View asset : new View[] {headlineView, bodyView, callToActionView, mediaView}) {
            if (asset != null) {
                asset.setOnClickListener(v -> {
                    if (nativeAd instanceof StandInNativeAd) {
                        ((StandInNativeAd) nativeAd).reportClick();
                    }
                });
            }
        }
        if (isAttachedToWindow() && ad instanceof StandInNativeAd) {
            ((StandInNativeAd) ad).reportImpression();
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd instanceof StandInNativeAd) {
            ((StandInNativeAd) nativeAd).reportImpression();
        }
    }
}
