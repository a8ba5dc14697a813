package com.jh.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

/**
 * Fyber (Digital Turbine Exchange) 的SDK初始化。It is given the app id, or the adapter's whole
 * "appId,spotId" ids, of which the app id is the first part.
 */
public class FyberSdkManager extends SdkManager {
    private static final FyberSdkManager instance = new FyberSdkManager();

    public static FyberSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String ids) {
        // Keeps the part before the first comma: "123,456" gives "123"; a bare app id is used
        // whole.
        String appId = ids.split(",")[0];
        InneractiveAdManager.initialize(context, appId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                // Any status but SUCCESSFULLY counts as failure and is passed on as the reason.
                if (status == FyberInitStatus.SUCCESSFULLY) {
                    onInitSuccess(status);
                } else {
                    onInitFailed(status);
                }
            }
        });
    }
}
