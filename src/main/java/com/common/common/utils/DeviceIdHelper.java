package com.common.common.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the Android id (Settings.Secure.ANDROID_ID).
 */
public class DeviceIdHelper {
    private static final DeviceIdHelper instance = new DeviceIdHelper();

    public static DeviceIdHelper getInstance() {
        return instance;
    }

    /**
     * Returns "" when the system has no Android id.
     */
    public String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers test the result with TextUtils.isEmpty, so a missing id is turned into "" rather
        // than null.
        return id == null ? "" : id;
    }
}
