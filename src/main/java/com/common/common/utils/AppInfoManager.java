package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * App facts read once at start: the distribution channel comes from the manifest meta-data
 * "CHANNEL" (for example "google" or "huawei"); it is "" when the manifest has none.
 */
public class AppInfoManager {
    private static final AppInfoManager instance = new AppInfoManager();
    /**
     * Stays "" when the meta-data is missing or the package cannot be read.
     */
    private String channelName = "";

    public static AppInfoManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("CHANNEL") != null) {
                // String.valueOf keeps digits-only values working, since the manifest turns such a
                // meta-data value into a number rather than a string.
                channelName = String.valueOf(metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.d("COM-AppInfoManager", "channel:" + channelName);
    }

    public String getChannelName() {
        return channelName;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
