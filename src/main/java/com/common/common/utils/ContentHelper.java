package com.common.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content access helpers.
 */
public class ContentHelper {

    public static String getDeviceId(Context context) {
        // context is not used.
        return DevicesUtils.getUserDeviceId(false);
    }

    /**
     * From Android 7 a file is shared through the app's FileProvider, whose authority is the
     * package name plus ".fileprovider" (declared in the manifest); before that a file:// uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException for a file outside the paths the
            // provider declares.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
