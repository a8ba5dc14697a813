package com.jh.adapters;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Google Mobile Ads (AdMob) 的SDK初始化，started by the Google network module AdSdkApplication.
 * Its adapters request only once it has answered (isInit).
 */
public class AdSdkManager extends SdkManager {
    private static final AdSdkManager instance = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String appKey) {
        // Initialization is asynchronous. onInitSuccess runs only from this listener, after
        // MobileAds answers, so isInit stays false until then.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                onInitSuccess(status);
            }
        });
    }
}
