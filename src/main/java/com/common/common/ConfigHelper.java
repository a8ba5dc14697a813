package com.common.common;

import android.content.Context;

import com.common.common.utils.AppInfoUtils;

public class ConfigHelper {

    public static String getOnlineConfigParams(String name) {
        return OnlineConfigHelper.getOnlineConfigParams(name);
    }

    /**
     * @return true when the app runs the version it was installed with (a new user, not an update)
     */
    public static boolean isInstallVersion(Context context) {
        return AppInfoUtils.getInstance().getVersionName(context).equals(InstallHelper.getInstallVersion(context));
    }
}
