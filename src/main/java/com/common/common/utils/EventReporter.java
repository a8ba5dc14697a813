package com.common.common.utils;

import android.content.Context;

import com.common.common.OnlineConfigHelper;
import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

import statistic.StatisticHelper;

/**
 * The analytics service: every event goes to {@link StatisticHelper}. Events without a platform
 * go to all platforms. com.common.common.EventReporter inherits these methods.
 */
public class EventReporter {

    /**
     * Reports the event to all platforms. The map is copied, so the caller's map is not changed
     * when StatisticHelper removes the "att" switch.
     */
    public static void report(String eventId, Map<String, Object> params) {
        // params must not be null: the HashMap copy constructor throws on null.
        StatisticHelper.logEventMap(eventId, new HashMap<>(params));
    }

    /**
     * Reports the event to one platform only (for example 1 = own statistics server).
     */
    public static void reportEvent(String eventId, Map<String, Object> params, int platform) {
        // The number selects a single target platform; the map is copied here too.
        StatisticHelper.logEventMap(eventId, new HashMap<>(params), platform);
    }

    /**
     * Sends the error text as the label of an "app_error" event.
     */
    public static void reportError(Context context, String error) {
        // Logged first, so the text is in logcat whatever StatisticHelper does with it.
        LogHelper.e("COM-EventReporter", "reportError:" + error);
        StatisticHelper.logEvent(context, "app_error", error);
    }

    /**
     * Old-style event with a label, e.g. onEvent("app", "app_close").
     */
    public static void onEvent(String eventId, String label) {
        StatisticHelper.logEvent(UserAppHelper.getApplication(), eventId, label);
    }

    /**
     * New-style event without properties, to all platforms.
     */
    public static void onNewEvent(String eventId) {
        StatisticHelper.logSimpleEvent(eventId);
    }

    /**
     * New-style event with properties, to all platforms.
     */
    public static void onNewEvent(String eventId, HashMap<String, Object> params) {
        // Unlike report, the map is passed without a copy, so StatisticHelper's removal of "att"
        // shows in the caller's map.
        StatisticHelper.logEventMap(eventId, params);
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigHelper.getOnlineConfigParams(key);
    }
}
