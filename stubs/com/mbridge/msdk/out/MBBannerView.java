/*
 * Stand-in for the Mintegral SDK's MBBannerView: a banner view loaded from a bid payload.
 * loadFromBid(token) answers on the main thread through the BannerAdListener: the view then holds
 * a plain text ad (clicks report onClick and onLeaveApp; with the close button allowed, a close
 * button removes the ad and reports onCloseBanner); an empty token or a unit id the test refuses
 * (standin.AdNetworkStandIn) fails. The impression is logged once the loaded view is in a window
 * and not paused. One bid payload is one ad, so the stand-in does not refresh by itself.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBBannerView extends RelativeLayout {
    private MBridgeIds ids;
    private BannerSize size;
    private BannerAdListener listener;
    private boolean allowCloseButton;
    private String requestId;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean paused;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowCloseButton = allow;
    }

    public void setRefreshTime(int seconds) {
        // One bid payload is one ad: there is nothing to refresh it with.
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        AdNetworkStandIn.post(() -> {
            BannerAdListener l = listener;
            String unitId = ids == null ? null : ids.getUnitId();
            if (ids == null || TextUtils.isEmpty(token) || AdNetworkStandIn.refuses(unitId)) {
                loaded = false;
                if (l != null) {
                    l.onLoadFailed(ids, ids == null ? "init not called" : TextUtils.isEmpty(token) ? "empty bid token" : "no fill for unit " + unitId);
                }
                return;
            }
            requestId = UUID.randomUUID().toString();
            showAd(unitId);
            loaded = true;
            impressionLogged = false;
            if (l != null) {
                l.onLoadSuccessed(ids);
            }
            logImpression();
        });
    }

    private void showAd(String unitId) {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Mintegral banner " + unitId + " " + size);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setOnClickListener(v -> {
            BannerAdListener l = listener;
            if (l != null) {
                l.onClick(ids);
                l.onLeaveApp(ids);
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (allowCloseButton) {
            TextView close = new TextView(getContext());
            close.setText("\u00d7");
            close.setOnClickListener(v -> {
                removeAllViews();
                loaded = false;
                BannerAdListener l = listener;
                if (l != null) {
                    l.onCloseBanner(ids);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(close, params);
        }
    }

    private void logImpression() {
        if (!loaded || impressionLogged || paused || !isAttachedToWindow()) {
            return;
        }
        impressionLogged = true;
        AdNetworkStandIn.post(() -> {
            BannerAdListener l = listener;
            if (l != null) {
                l.onLogImpression(ids);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    public String getRequestId() {
        return requestId;
    }

    public void release() {
        listener = null;
        loaded = false;
        removeAllViews();
    }

    public void onResume() {
        paused = false;
        logImpression();
    }

    public void onPause() {
        paused = true;
    }
}
