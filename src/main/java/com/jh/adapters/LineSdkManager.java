package com.jh.adapters;

import android.content.Context;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

/**
 * Five (LINE Ads) 的SDK初始化（app id = adIdVals 的第一段）；the SDK starts at once.
 */
public class LineSdkManager extends SdkManager {
    private static final LineSdkManager instance = new LineSdkManager();

    public static LineSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String appId) {
        FiveAd.initialize(context, new FiveAdConfig(appId));
        // No result callback is awaited: success is reported as soon as initialize returns, so
        // waiting listeners hear at once.
        onInitSuccess(null);
    }
}
