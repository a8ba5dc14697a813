package com.jh.adapters;

import android.content.Context;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

/**
 * Vungle 的SDK初始化（app id = adIdVals 的第一段）。The S2S adapters ask for a bidding token only
 * once it has answered (isInit).
 */
public class VungleSdkManager extends SdkManager {
    private static final VungleSdkManager instance = new VungleSdkManager();

    public static VungleSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String appId) {
        // Either callback ends this attempt. After onError, the next initSDK starts the SDK again.
        VungleAds.init(context, appId, new InitializationListener() {
            @Override
            public void onSuccess() {
                onInitSuccess(null);
            }

            @Override
            public void onError(VungleError error) {
                // A null error still fails the init; the listeners then receive a null error.
                onInitFailed(error == null ? null : error.getErrorMessage());
            }
        });
    }
}
