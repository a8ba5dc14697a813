package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.SplashListener;

/**
 * 开屏广告适配器基类：展示在 rootView 上。
 */
public abstract class BaseSplashAdapter extends AdapterBase {
    protected ViewGroup rootView;

    public BaseSplashAdapter(ViewGroup rootView, Context ctx, AdConfig2 config, AdPlatConfig platConfig, SplashListener listener) {
        super(ctx, config, platConfig, listener);
        // Where the splash is shown; fixed at construction.
        this.rootView = rootView;
    }

    /** A bidding splash loaded at this price. */
    protected void notifyPriceSuccess(double price) {
        // A bidding load counts as a plain request success that carries the price.
        notifyRequestAdSuccess(price);
    }
}
