package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The app's key on the maker's servers. init keeps the given key; an empty one is read from the
 * manifest meta-data "APP_KEY". Before init, and when neither is set, the key is "".
 */
public class AppKeyManager {
    private static final AppKeyManager instance = new AppKeyManager();
    private String appKey = "";

    public static AppKeyManager getInstance() {
        return instance;
    }

    /**
     * The parameter is reassigned, so the manifest value flows into the single store below.
     */
    public static void init(Application app, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("APP_KEY") != null) {
                    // String.valueOf also covers a digits-only key, which the manifest hands back
                    // as a number.
                    appKey = String.valueOf(info.metaData.get("APP_KEY"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // With no key given and none in the manifest, appKey is still null here and becomes "".
        instance.appKey = appKey == null ? "" : appKey;
        LogHelper.d("COM-AppKeyManager", "appKey:" + instance.appKey);
    }

    public String getAppKey() {
        return appKey;
    }
}
