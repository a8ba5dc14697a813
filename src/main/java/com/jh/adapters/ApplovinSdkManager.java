package com.jh.adapters;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * AppLovin MAX 的SDK初始化。The SDK may only be started from a request once the app's start-up
 * has begun it (InitAtRequest); the adapters then wait for initSDK's answer.
 */
public class ApplovinSdkManager extends SdkManager {
    private static final ApplovinSdkManager instance = new ApplovinSdkManager();

    public static ApplovinSdkManager getInstance() {
        return instance;
    }

    /** True once the start-up has started (or finished) the SDK. */
    public boolean InitAtRequest() {
        // A start still in progress counts as begun, so a request may go on and wait for the
        // answer.
        return isInit() || isIniting();
    }

    public AppLovinSdk getApplovinSdk(Context context) {
        return AppLovinSdk.getInstance(context);
    }

    @Override
    protected void startInit(Context context, String appId) {
        AppLovinSdk sdk = getApplovinSdk(context);
        // Set before initializeSdk so the start runs with MAX as the mediation provider.
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // Success is reported only from the SDK's callback.
                onInitSuccess(configuration);
            }
        });
    }
}
