package com.jh.utils;

import com.common.common.utils.LogHelper;

/**
 * Log of the ad layer: written only in debuggable builds.
 */
public class LogUtils {
    private static final String TAG = "DAU-Ads";

    public static void LogDByDebug(String msg) {
        // The message string is still built by the caller when not debuggable.
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, msg);
        }
    }
}
