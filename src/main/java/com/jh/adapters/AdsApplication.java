/*
 * After the base class initialises the ad SDK with the given app ids, the AdSdkManager singleton
 * also initialises the platform SDKs.
 */
package com.jh.adapters;

import android.app.Application;

public class AdsApplication extends BaseAdsApplication {
    private static String TAG = "AdvApiApp";

    @Override
    public void initAdsSdk(Application application, String appids) {
        super.initAdsSdk(application, appids);

        com.jh.sdk.AdSdkManager.getInstance().initPlatformSDK(application);

    }
}
