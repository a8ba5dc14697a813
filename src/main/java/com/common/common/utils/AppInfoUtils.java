package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package facts from the PackageManager.
 */
public class AppInfoUtils {
    private static final AppInfoUtils instance = new AppInfoUtils();

    public static AppInfoUtils getInstance() {
        return instance;
    }

    /**
     * The manifest versionName, or "" when the package cannot be read.
     */
    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so callers always get a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
