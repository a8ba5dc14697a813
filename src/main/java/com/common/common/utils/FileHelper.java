package com.common.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's pictures: the image folder on the external storage, and picked images made
 * readable as plain files.
 */
public class FileHelper {
    static final String IMAGE_DIR = Environment.DIRECTORY_PICTURES;

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's picture folder on the external storage (made when missing); null when the storage
     * is not mounted.
     */
    public static File getImageDir(Context context) {
        // This folder belongs to the app, so no storage permission is needed to use it.
        return context.getExternalFilesDir(IMAGE_DIR);
    }

    public static File getImageFile(Context context, String name) {
        // When getImageDir returns null, the File is resolved against the working directory
        // instead of the picture folder.
        return new File(getImageDir(context), name);
    }

    /**
     * A readable file path for a picked image: the photo picker gives a content uri with no file
     * behind it that the app may open, so the content is copied into the cache folder under its
     * display name. "" when the content cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A picked file with the same display name overwrites an earlier copy in the cache folder.
        File file = new File(context.getCacheDir(), getDisplayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                // Returning inside the try still closes both streams.
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            LogHelper.e("COM-FileHelper", "getPathFromUri " + uri + ": " + e);
            // A partly written copy is removed, so no truncated file is left under that name.
            file.delete();
            return "";
        }
        return file.getPath();
    }

    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // getName drops any path parts of the display name, so the copy stays inside the cache
        // folder; without a name the uri's last segment is used.
        return TextUtils.isEmpty(name) ? uri.getLastPathSegment() : new File(name).getName();
    }
}
