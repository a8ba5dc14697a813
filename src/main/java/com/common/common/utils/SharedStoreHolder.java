package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

/**
 * The framework's key-value settings: one SharedPreferences file. The overloads without a Context
 * use UserAppHelper.getApplication(), so they work only after UserAppHelper.init. Writes use
 * apply(); flush waits for them to reach the disk.
 */
public class SharedStoreHolder {
    static final String FILE_NAME = "common_shared_store";
    /**
     * volatile lets the double-checked creation below publish a fully built instance.
     */
    private static volatile SharedStoreHolder instance;

    public static SharedStoreHolder getInstance() {
        if (instance == null) {
            synchronized (SharedStoreHolder.class) {
                if (instance == null) {
                    instance = new SharedStoreHolder();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Android caches SharedPreferences per file name, so calling this on every access reads
        // the file only once per process.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        // apply() returns at once; the write reaches the disk later (see flush).
        prefs(context).edit().putInt(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getInt(UserAppHelper.getApplication(), key, defaultValue);
    }

    public void putInt(String key, int value) {
        putInt(UserAppHelper.getApplication(), key, value);
    }

    public String getString(String key, String defaultValue) {
        return getString(UserAppHelper.getApplication(), key, defaultValue);
    }

    public void putString(String key, String value) {
        putString(UserAppHelper.getApplication(), key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(UserAppHelper.getApplication(), key, defaultValue);
    }

    /**
     * Returns null when the key has never been written.
     */
    public Long getLong(String key) {
        SharedPreferences sp = prefs(UserAppHelper.getApplication());
        // contains is checked first because getLong alone cannot tell a stored 0 from a missing
        // key.
        return sp.contains(key) ? Long.valueOf(sp.getLong(key, 0L)) : null;
    }

    public void putLong(String key, long value) {
        prefs(UserAppHelper.getApplication()).edit().putLong(key, value).apply();
    }

    /**
     * Blocks until every earlier apply() has been written to the file.
     */
    public void flush(Context context) {
        // An empty edit changes nothing, but commit() still waits for earlier apply() writes on
        // the calling thread.
        prefs(context).edit().commit();
    }
}
