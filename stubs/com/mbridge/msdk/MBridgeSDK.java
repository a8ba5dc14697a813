/*
 * Stand-in for the Mintegral SDK's MBridgeSDK, its start-up (no given file calls it; it is there
 * for the framework's MintegralSdkManager). init() answers on the main thread through its
 * listener: success, or a failure when the app id or key is empty or the test refuses the app id
 * (standin.AdNetworkStandIn).
 */
package com.mbridge.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworkStandIn;

public class MBridgeSDK {
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put(KEY_APP_ID, appId);
        config.put(KEY_APP_KEY, appKey);
        return config;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        String appId = config.get(KEY_APP_ID);
        String appKey = config.get(KEY_APP_KEY);
        AdNetworkStandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                listener.onInitFail("app id and key are required");
            } else if (AdNetworkStandIn.refuses(appId)) {
                listener.onInitFail("app " + appId + " refused");
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
