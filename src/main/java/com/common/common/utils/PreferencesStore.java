package com.common.common.utils;

/**
 * Long values in the framework's settings file; the logic is in {@link SharedStoreHolder}.
 */
public class PreferencesStore {
    private static final PreferencesStore instance = new PreferencesStore();

    public static PreferencesStore getInstance() {
        return instance;
    }

    /**
     * Returns null when the key has never been written.
     */
    public Long getLong(String key) {
        // Goes through the Context-less overloads, so UserAppHelper.init must have run.
        return SharedStoreHolder.getInstance().getLong(key);
    }

    public void putLong(String key, long value) {
        SharedStoreHolder.getInstance().putLong(key, value);
    }
}
