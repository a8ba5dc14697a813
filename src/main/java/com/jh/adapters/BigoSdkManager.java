package com.jh.adapters;

import android.content.Context;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

/**
 * Bigo 的SDK初始化（app id = adIdVals 的第一段）。
 */
public class BigoSdkManager extends SdkManager {
    private static final BigoSdkManager instance = new BigoSdkManager();

    public static BigoSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String appId) {
        AdConfig config = new AdConfig.Builder().setAppId(appId).build();
        // Success is reported only from the SDK's onInitialized callback.
        BigoAdSdk.initialize(context, config, new BigoAdSdk.InitListener() {
            @Override
            public void onInitialized() {
                onInitSuccess(null);
            }
        });
    }
}
