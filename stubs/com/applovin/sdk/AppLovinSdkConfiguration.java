/*
 * Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what initializeSdk hands its listener
 * (here, the mediation provider the SDK was started for).
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }
}
