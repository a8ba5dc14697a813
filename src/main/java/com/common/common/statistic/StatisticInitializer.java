package com.common.common.statistic;

import android.content.Context;

import statistic.StatisticHelper;

/**
 * Start of the new statistics: the launch is their first event.
 */
public class StatisticInitializer {

    public void init(Context context) {
        // Each call logs one more app_launch; context is not used.
        StatisticHelper.logSimpleEvent("app_launch");
    }
}
