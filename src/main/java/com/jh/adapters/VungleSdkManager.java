package com.jh.adapters;

import android.content.Context;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

/**
 * Vungle (Liftoff Monetize) 的SDK初始化。The app's start-up starts it when the settings name it,
 * as VungleSplashAdapter loads without starting it.
 */
public class VungleSdkManager extends SdkManager {
    private static final VungleSdkManager instance = new VungleSdkManager();

    public static VungleSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String appId) {
        VungleAds.init(context, appId, new InitializationListener() {
            @Override
            public void onSuccess() {
                onInitSuccess(null);
            }

            @Override
            public void onError(VungleError error) {
                onInitFailed(error);
            }
        });
    }
}
