package com.common.common.utils;

import android.content.Context;

/**
 * Work done just before the process is killed on exit.
 */
public class AppLifecycleUtils {

    /**
     * Writes pending settings to disk, since the process dies right after.
     */
    public static void onAppExit(Context context) {
        LogHelper.d("COM-AppLifecycleUtils", "onAppExit");
        // Call this before the kill; nothing is written after the process dies.
        SharedStoreHolder.getInstance().flush(context);
    }
}
