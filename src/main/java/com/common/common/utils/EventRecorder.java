package com.common.common.utils;

import android.content.Context;

import statistic.StatisticHelper;

/**
 * Records an event with one parameter as a labelled statistics event.
 */
public class EventRecorder {
    private static final EventRecorder instance = new EventRecorder();

    public static EventRecorder getInstance() {
        return instance;
    }

    /**
     * The param becomes the event's label, the same call EventReporter.onEvent makes, here with
     * the caller's Context.
     */
    public void recordEvent(Context context, String event, String param) {
        StatisticHelper.logEvent(context, event, param);
    }
}
