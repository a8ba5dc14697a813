/*
 * Stand-in for the AppLovin MAX SDK's MaxAdView: a banner view (FrameLayout) of one unit. A load
 * answers loaded (then the creative id) and shows the ad as a TextView inside the view, or failed
 * for a unit the test refuses. Once the loaded ad is on screen (attached to a window) the view
 * reports displayed and the ad's revenue, once per ad; a click on the view reports clicked. While
 * auto-refresh is on (the default) the view loads again every 30 s after an answer.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StandInMaxAd;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworkStandIn;

public class MaxAdView extends android.widget.FrameLayout {
    static final long REFRESH_MS = 30_000;

    private final String adUnitId;
    private final Map<String, Object> extras = new HashMap<>();
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private StandInMaxAd ad;
    private boolean impressed;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            StandInMaxAd clicked = ad;
            if (clicked != null) {
                AdNetworkStandIn.post(() -> {
                    if (listener != null) {
                        listener.onAdClicked(clicked);
                    }
                });
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // Kept but never read in this stub, so a banner extra such as adaptive_banner changes
        // nothing here, unlike in the SDK.
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extras.put(key, value);
    }

    public void loadAd() {
        refreshHandler.removeCallbacks(refresh);
        AdNetworkStandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (AdNetworkStandIn.refuses(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, StandInMaxAd.error(FullscreenAdStandIn.NO_FILL, "No fill"));
                }
            } else {
                StandInMaxAd loaded = new StandInMaxAd(adUnitId, null);
                ad = loaded;
                impressed = false;
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setGravity(Gravity.CENTER);
                creative.setText(loaded.getCreativeId());
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(loaded.getCreativeId(), loaded);
                }
                reportImpression();
            }
            if (autoRefresh) {
                refreshHandler.postDelayed(refresh, REFRESH_MS);
            }
        });
    }

    public void startAutoRefresh() {
        if (!autoRefresh && !destroyed) {
            autoRefresh = true;
            refreshHandler.postDelayed(refresh, REFRESH_MS);
        }
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        refreshHandler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
        listener = null;
        revenueListener = null;
        reviewListener = null;
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    /** Displayed and revenue, once for each loaded ad that is on screen. */
    private void reportImpression() {
        StandInMaxAd shown = ad;
        if (shown == null || impressed || !isAttachedToWindow()) {
            return;
        }
        impressed = true;
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                // Banners report displayed in this stub, whereas the SDK keeps onAdDisplayed for
                // full-screen ads and does not call it for a MaxAdView.
                listener.onAdDisplayed(shown);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
        });
    }
}
