package com.common.common.utils;

import android.content.Context;

import java.util.TimeZone;

/**
 * Counts calendar days (local time) since install: the install day is day 1, the next day 2.
 * The install day is the day of the first call, kept in the settings file.
 */
public class ActiveDayCounter {
    static final String KEY_INSTALL_DAY = "COM_INSTALL_DAY";
    private static final ActiveDayCounter instance = new ActiveDayCounter();

    public static ActiveDayCounter getInstance() {
        return instance;
    }

    public synchronized int getDayIndex(Context context) {
        int today = localDay(System.currentTimeMillis());
        int installDay = SharedStoreHolder.getInstance().getInt(context, KEY_INSTALL_DAY, -1);
        // -1 means no install day is stored yet, so the first call stores today and returns 1.
        if (installDay < 0) {
            installDay = today;
            SharedStoreHolder.getInstance().putInt(context, KEY_INSTALL_DAY, installDay);
        }
        // Example: installed on day 19000, today 19002 gives 3. If the clock or the time zone
        // moves back, the result can be 0 or below.
        return today - installDay + 1;
    }

    private static int localDay(long millis) {
        // The zone offset is added before dividing, so days turn at local midnight rather than UTC
        // midnight.
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / (24L * 60 * 60 * 1000));
    }
}
