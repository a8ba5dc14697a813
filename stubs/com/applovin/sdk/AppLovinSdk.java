/*
 * Stand-in for the AppLovin SDK's AppLovinSdk: one SDK object per process. initializeSdk answers
 * its listener on the main thread (success, with the SDK's configuration); isInitialized tells
 * whether that has happened. The mediation provider ("max") is kept.
 */
package com.applovin.sdk;

import android.content.Context;

import standin.AdNetworkStandIn;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private volatile boolean initialized;
    private String mediationProvider;

    /** Told when the SDK has initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        AdNetworkStandIn.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration(mediationProvider));
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }
}
