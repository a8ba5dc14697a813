package com.jh.adapters;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

/**
 * Mintegral 的SDK初始化。The ids are the platform's "appId,appKey[,unitId]" (the adapters pass
 * their whole adIdVals); the SDK starts with the app id and key.
 */
public class MintegralSdkManager extends SdkManager {
    private static final MintegralSdkManager instance = new MintegralSdkManager();

    public static MintegralSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String ids) {
        // A null id string counts as no parts and fails below. For "123,abc,u1" the app id is
        // "123" and the key "abc"; any unit id part is not used here.
        String[] parts = ids == null ? new String[0] : ids.split(",");
        if (parts.length < 2) {
            onInitFailed("app id and key are required: " + ids);
            return;
        }
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(parts[0], parts[1]), context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                // Qualified because inside the listener the bare name resolves only to the
                // listener's own no-argument onInitSuccess.
                MintegralSdkManager.this.onInitSuccess(null);
            }

            @Override
            public void onInitFail(String message) {
                onInitFailed(message);
            }
        });
    }
}
