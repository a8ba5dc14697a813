package com.common.common;

import android.content.Context;
import android.net.Uri;

import com.common.common.utils.ContentHelper;

import java.io.File;

/**
 * The framework's calls for the app's own modules.
 */
public class CommonApi {

    /**
     * The same as ConfigHelper.getOnlineConfigParams; both read OnlineConfigHelper.
     */
    public static String getOnlineConfigParams(String name) {
        return OnlineConfigHelper.getOnlineConfigParams(name);
    }

    /**
     * The uri another app (e.g. the camera) is given to read or write the file; see
     * ContentHelper.getFileUri.
     */
    public static Uri getFileUri(Context context, File file) {
        return ContentHelper.getFileUri(context, file);
    }
}
