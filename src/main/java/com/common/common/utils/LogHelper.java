package com.common.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The framework's logging over android.util.Log. Every line is written; isDebug() tells callers
 * whether the app is a debuggable build, as read in init.
 */
public class LogHelper {
    private static boolean debug = false;

    /**
     * Reads the debuggable flag of the application. Before init, isDebug() is false.
     */
    public static void init(Context context) {
        // Only the debuggable bit of the flags is tested.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Log.i("COM-LogHelper", "init, debug:" + debug);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * debug, log and logMessage are other names for d; logError below is another name for e.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logMessage(String msg) {
        d("COM-Log", msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
