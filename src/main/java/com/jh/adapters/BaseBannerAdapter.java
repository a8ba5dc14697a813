package com.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;
import com.jh.utils.LogUtils;

/**
 * 横幅广告适配器基类：广告视图加在 rootView 上。
 */
public abstract class BaseBannerAdapter extends AdapterBase {
    /** Seconds a banner stays before the next one, unless the zone sets "banner_refresh_time". */
    private static final int DEFAULT_REFRESH_TIME = 30;

    protected ViewGroup rootView;
    private boolean autoRefreshShow;
    private boolean stopBannerAutoRefresh;

    public BaseBannerAdapter(ViewGroup rootView, Context ctx, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(ctx, config, platConfig, listener);
        this.rootView = rootView;
    }

    @Override
    public boolean isLoaded() {
        return getStateSuccess();
    }

    /** In ms, as the banner controller counts its refresh and show times. */
    public int getBannerRefreshTime() {
        // A missing map or key falls back to the default.
        String time = adzConfig.customParams == null ? null : adzConfig.customParams.get("banner_refresh_time");
        try {
            // Seconds to ms: "45" gives 45000, an absent value 30000; surrounding spaces are
            // trimmed first.
            return (time == null ? DEFAULT_REFRESH_TIME : Integer.parseInt(time.trim())) * 1000;
        } catch (NumberFormatException e) {
            // A non-numeric value such as "30s" also gives 30000.
            return DEFAULT_REFRESH_TIME * 1000;
        }
    }

    @Override
    public void switchRootView(View rootView) {
        // A view that cannot hold children is ignored and the old root kept.
        if (rootView instanceof ViewGroup) {
            this.rootView = (ViewGroup) rootView;
        }
    }

    @Override
    public void setStopBannerAutoRefresh(boolean stop) {
        this.stopBannerAutoRefresh = stop;
    }

    protected void addAdView(View view) {
        addAdView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    protected void addAdView(View view, RelativeLayout.LayoutParams params) {
        // Without a root or a view nothing is added.
        if (rootView == null || view == null) {
            return;
        }
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The root holds only the current ad view.
        rootView.removeAllViews();
        rootView.addView(view, params);
    }

    /** A backup ("max out") platform of the zone, refreshing itself. */
    protected boolean isOutAdsPlat() {
        // With no backup list the platform is never a backup.
        if (adzConfig.outAdPlatDistribConfigs == null) {
            return false;
        }
        for (AdPlatConfig config : adzConfig.outAdPlatDistribConfigs) {
            if (config.platId == adPlatConfig.platId) {
                return true;
            }
        }
        return false;
    }

    protected boolean isStopBannerAutoRefresh() {
        return stopBannerAutoRefresh;
    }

    /**
     * Clears both flags so a reused adapter starts as if new.
     */
    protected void resetReuseBannerBaseParameter() {
        autoRefreshShow = false;
        stopBannerAutoRefresh = false;
    }

    protected void setAutoRefreshShow(boolean autoRefreshShow) {
        this.autoRefreshShow = autoRefreshShow;
    }

    /** True while a self-refreshing banner shows the ad it loaded by itself. */
    public boolean isAutoRefreshShow() {
        return autoRefreshShow;
    }

    /** A self-refreshing banner loaded a new ad while shown; its show follows (isAutoRefreshShow). */
    protected void notifyAutoRefreshRequestAdSuccess() {
        LogUtils.LogDByDebug("BaseBannerAdapter " + adPlatConfig.platId + " auto refresh loaded");
    }
}
