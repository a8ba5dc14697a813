package com.common.common;

import android.content.Context;

import com.common.common.utils.AppInfoUtils;
import com.common.common.utils.SharedStoreHolder;

/**
 * The version name the app was installed with, fixed on the first launch (StartupHelper).
 */
public class InstallHelper {
    private static final String KEY_INSTALL_VERSION = "COM_INSTALL_VERSION";

    /**
     * The first call stores the running version; later calls return it even after an update.
     * synchronized makes the read and the first write one step.
     */
    public static synchronized String getInstallVersion(Context context) {
        String version = SharedStoreHolder.getInstance().getString(context, KEY_INSTALL_VERSION, null);
        if (version == null) {
            version = AppInfoUtils.getInstance().getVersionName(context);
            SharedStoreHolder.getInstance().putString(context, KEY_INSTALL_VERSION, version);
        }
        return version;
    }
}
