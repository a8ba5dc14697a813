package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's session info (the extras of the intent that launched it). saveAppInfo keeps it in
 * the settings file so that restoreAppInfo can bring it back in a re-created process; a clean
 * exit clears it.
 */
public class AppInfoStore {
    static final String KEY_APP_INFO = "COM_APP_INFO";
    private static final AppInfoStore instance = new AppInfoStore();
    /**
     * A plain HashMap; every method that reads or writes it is synchronized.
     */
    private final Map<String, Object> appInfo = new HashMap<>();

    public static AppInfoStore getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        UserIdentity.getInstance().setUserId(userId);
    }

    /**
     * Keeps the extras of a launch intent (e.g. from a notification). An intent without extras
     * changes nothing.
     */
    @SuppressWarnings("deprecation")
    public synchronized void handleLaunchIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            // A later intent overwrites values under the same keys; other keys stay.
            appInfo.put(key, extras.get(key));
        }
        LogHelper.d("COM-AppInfoStore", "launch intent extras:" + TextUtils.join(",", extras.keySet()));
    }

    /**
     * A JSON object kept in the settings file under key, as a map; null when absent or not a JSON
     * object.
     */
    public Map<String, Object> getMapConfig(String key) {
        String json = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), key, "");
        // A missing key reads as "", which returns null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The user id and device id as a JSON object.
     */
    public String getUserInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("userId", UserIdentity.getInstance().getUserId());
        info.put("deviceId", DevicesUtils.getDeviceId());
        return new JSONObject(info).toString();
    }

    public synchronized void saveAppInfo(Context context) {
        // Writes the whole map over the stored copy, so saving after clearAppData stores {}.
        SharedStoreHolder.getInstance().putString(context, KEY_APP_INFO, new JSONObject(appInfo).toString());
    }

    public synchronized void restoreAppInfo(Context context) {
        String json = SharedStoreHolder.getInstance().getString(context, KEY_APP_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // putAll merges: stored values overwrite keys already set in this process, such as
            // ones from a newer launch intent.
            appInfo.putAll(toMap(new JSONObject(json)));
        } catch (JSONException e) {
            // Stored text that cannot be parsed is logged and skipped, and the map keeps what it
            // had.
            e.printStackTrace();
        }
    }

    public synchronized void clearAppData(Context context) {
        appInfo.clear();
        // Stores "" rather than removing the key; restoreAppInfo reads that as nothing to restore.
        SharedStoreHolder.getInstance().putString(context, KEY_APP_INFO, "");
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values come back as JSON types (numbers, strings, booleans, nested JSONObject or
            // JSONArray, JSONObject.NULL), not the original Bundle types.
            map.put(key, json.get(key));
        }
        return map;
    }
}
