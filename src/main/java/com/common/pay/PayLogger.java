package com.common.pay;

import com.common.common.utils.LogHelper;

/**
 * 支付模块日志：支付各部分（GooglePayManager、billing.*）的日志都经这里写到LogHelper。
 */
public class PayLogger {
    private static final String TAG = "PayModule";

    public static void logDebug(String tag, String msg) {
        LogHelper.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        LogHelper.e(tag, msg);
    }

    /**
     * Uses the fixed tag PayModule, for messages that have no tag of their own.
     */
    public static void logErrorMessage(String msg) {
        LogHelper.e(TAG, msg);
    }
}
