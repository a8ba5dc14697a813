package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

/**
 * Second banner base (native banners that tell themselves whether they are loaded).
 */
public abstract class BaseBannerAdapter2 extends BaseBannerAdapter {

    /**
     * Only passes through; the class adds nothing to BaseBannerAdapter here.
     */
    public BaseBannerAdapter2(ViewGroup rootView, Context ctx, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(rootView, ctx, config, platConfig, listener);
    }
}
