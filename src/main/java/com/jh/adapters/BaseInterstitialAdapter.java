package com.jh.adapters;

import android.content.Context;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.InterstitialAdListener2;

/**
 * 插屏广告适配器基类。
 */
public abstract class BaseInterstitialAdapter extends AdapterBase {

    /**
     * The listener is handed to AdapterBase as given.
     */
    public BaseInterstitialAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, InterstitialAdListener2 listener) {
        super(ctx, config, platConfig, listener);
    }
}
