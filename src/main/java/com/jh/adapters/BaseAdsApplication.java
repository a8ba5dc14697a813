package com.jh.adapters;

import android.app.Application;

import com.adv.core.AdsManager;

/**
 * 广告SDK启动的基类。The app's start-up runs initAdsSdk, which reads the zones' settings;
 * network modules (subclasses named in the settings' "networks") start their SDK in theirs and
 * list the platform ids they serve.
 */
public class BaseAdsApplication {

    /** Platform ids this module serves; empty serves every zone. */
    public int[] getPLAT_IDS() {
        // A fresh empty array, so this base module serves every zone.
        return new int[0];
    }

    public void initAdsSdk(Application application, String appKey) {
        // The base start-up only loads the zones' settings; appKey is not used here.
        AdsManager.getInstance().loadConfig(application);
    }

    public void updatePrivacyStates() {
    }
}
