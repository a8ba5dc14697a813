package com.common.common.utils;

import android.content.Context;

import java.io.File;

/**
 * File sizes and free space.
 */
public class StorageHelper {
    private static final StorageHelper instance = new StorageHelper();

    public static StorageHelper getInstance() {
        return instance;
    }

    /**
     * Size in bytes of a file, or of everything under a directory; 0 when it does not exist.
     */
    public int getFileSize(Context context, File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length; a directory sums its children recursively.
        if (file.isFile()) {
            return (int) file.length();
        }
        int size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the directory cannot be read; it then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(context, child);
            }
        }
        return size;
    }

    /**
     * Bytes this app can still write in its own storage.
     */
    public long getFreeSpace(Context context) {
        // Usable space counts only what this app may write, which can be less than the free space.
        return context.getFilesDir().getUsableSpace();
    }
}
