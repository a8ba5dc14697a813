/*
 * Supplies the base application with a fixed list of platform ids, starts the ad SDK manager with
 * the app key, and forwards privacy state updates only once that manager reports it is
 * initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class AdSdkApplication extends BaseAdsApplication {
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
    public static final int[] PLAT_IDS = new int[] {
            108,
            807,
            881,
            144
    };
    @Override
    public void initAdsSdk(Application application, String appKey) {
        AdSdkManager.getInstance().initSDK(application,appKey,null);
    }
    @Override
    public void updatePrivacyStates() {
       if(AdSdkManager.getInstance().isInit()){
           AdSdkManager.getInstance().updatePrivacyStates();
       }
    }
}
