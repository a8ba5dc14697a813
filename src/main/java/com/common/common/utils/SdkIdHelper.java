package com.common.common.utils;

import android.content.Context;

/**
 * The id an SDK-type app sends as dbtId: the device's own id.
 */
public class SdkIdHelper {

    public static String getDbtId(Context context) {
        // The Context is passed on as given.
        return ContentHelper.getDeviceId(context);
    }
}
