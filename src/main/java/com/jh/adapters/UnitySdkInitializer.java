package com.jh.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads 的SDK初始化（游戏id）。
 */
public class UnitySdkInitializer extends SdkManager {
    private static final UnitySdkInitializer instance = new UnitySdkInitializer();

    public static UnitySdkInitializer getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String gameId) {
        // Test mode is off. Either callback clears initing, so after a failure the next initSDK
        // starts the SDK again.
        UnityAds.initialize(context, gameId, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                onInitSuccess(null);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                // The listeners get the error code's name and the message, joined by a space.
                onInitFailed(error + " " + message);
            }
        });
    }
}
