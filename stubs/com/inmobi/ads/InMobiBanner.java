/*
 * Stand-in for the InMobi SDK's InMobiBanner: a banner view (RelativeLayout) of one placement.
 * load(response) (a won S2S bid's payload) answers fetched and loaded, showing the ad as a
 * TextView, or failed (see InMobiAdRequestStatus.check). Once the loaded banner is on screen
 * (attached to a window) and not paused, it reports the impression; a click on it reports clicked.
 */
package com.inmobi.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworkStandIn;

public class InMobiBanner extends RelativeLayout {
    public enum AnimationType {
        ANIMATION_OFF, ANIMATION_ALPHA, ROTATE_HORIZONTAL_AXIS
    }

    private final long placementId;
    private BannerAdEventListener listener;
    private Map<String, String> extras = new HashMap<>();
    private boolean autoRefresh = true;
    private AnimationType animationType = AnimationType.ROTATE_HORIZONTAL_AXIS;
    private boolean loaded;
    private boolean impressed;
    private boolean paused;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && !paused) {
                AdNetworkStandIn.post(() -> {
                    if (listener != null) {
                        listener.onAdClicked(this, new HashMap<>());
                    }
                });
            }
        });
    }

    /**
     * Kept but never read: the real banner refreshes itself when this is enabled, but this stub
     * never reloads on its own.
     */
    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    /**
     * Kept but never read, so no transition is animated here.
     */
    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    /**
     * Kept but never read here, so the extras never reach a load.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] response) {
        AdNetworkStandIn.post(() -> {
            BannerAdEventListener l = listener;
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId, response);
            if (failure != null) {
                loaded = false;
                if (l != null) {
                    l.onAdLoadFailed(this, failure);
                }
                return;
            }
            AdMetaInfo info = new AdMetaInfo(placementId);
            loaded = true;
            impressed = false;
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setGravity(Gravity.CENTER);
            creative.setText(info.getCreativeID());
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (l != null) {
                l.onAdFetchSuccessful(this, info);
                l.onAdLoadSucceeded(this, info);
            }
            reportImpression();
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
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (!loaded || impressed || paused || !isAttachedToWindow()) {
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
