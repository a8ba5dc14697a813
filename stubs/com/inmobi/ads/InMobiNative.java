/*
 * Stand-in for the InMobi SDK's InMobiNative: a native ad of one placement. load(response) (a won
 * S2S bid's payload) answers fetched and loaded, or failed (see InMobiAdRequestStatus.check). Once
 * loaded it has a title, description, call to action, icon url and a primary (media) view; the
 * impression is reported once that view is on screen (attached to a window) while not paused, and
 * reportAdClickAndOpenLandingPage reports clicked.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworkStandIn;

public class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;
    private Map<String, String> extras = new HashMap<>();
    private AdMetaInfo loadedAd;
    private boolean impressed;
    private boolean paused;
    private View primaryView;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Kept but never read here, unlike InMobi, where the extras go with the request.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void load(byte[] response) {
        AdNetworkStandIn.post(() -> {
            NativeAdEventListener l = listener;
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId, response);
            if (failure != null) {
                loadedAd = null;
                if (l != null) {
                    l.onAdLoadFailed(this, failure);
                }
                return;
            }
            loadedAd = new AdMetaInfo(placementId);
            impressed = false;
            if (l != null) {
                l.onAdFetchSuccessful(this, loadedAd);
                l.onAdLoadSucceeded(this, loadedAd);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        reportImpression();
    }

    public void destroy() {
        listener = null;
        loadedAd = null;
        primaryView = null;
    }

    public String getAdTitle() {
        return loadedAd == null ? null : "Ad of " + placementId;
    }

    public String getAdDescription() {
        return loadedAd == null ? null : "Native ad " + loadedAd.getCreativeID();
    }

    public String getAdCtaText() {
        return loadedAd == null ? null : "Install";
    }

    public String getAdIconUrl() {
        return loadedAd == null ? null : "https://inmobi.example/icon/" + loadedAd.getCreativeID() + ".png";
    }

    /** The ad's media as an image of the given width (1.91:1), or null before a load. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (loadedAd == null) {
            return null;
        }
        ImageView media = new ImageView(context);
        media.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        media.setLayoutParams(new ViewGroup.LayoutParams(width, Math.round(width / 1.91f)));
        media.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        primaryView = media;
        return media;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (loadedAd != null) {
            AdNetworkStandIn.post(() -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }

    private void reportImpression() {
        if (loadedAd == null || impressed || paused || primaryView == null || !primaryView.isAttachedToWindow()) {
            return;
        }
        impressed = true;
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onAdImpression(this);
            }
        });
    }
}
