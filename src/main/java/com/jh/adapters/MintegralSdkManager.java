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
    protected void startInit(Context context, String appId) {
        String[] ids = appId == null ? new String[0] : appId.split(",");
        if (ids.length < 2) {
            onInitFailed("app id and key are required: " + appId);
            return;
        }
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(ids[0], ids[1]), context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                MintegralSdkManager.this.onInitSuccess(null);
            }

            @Override
            public void onInitFail(String message) {
                onInitFailed(message);
            }
        });
    }
}
