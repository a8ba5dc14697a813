/*
 * Stand-in for the Fyber (Digital Turbine Exchange) SDK's InneractiveAdManager: SDK init, answered
 * on the main thread (successfully), and whether that has happened. Spots fail their requests
 * until then, as the SDK's do.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import standin.AdNetworkStandIn;

public class InneractiveAdManager {
    private static volatile String appId;

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        AdNetworkStandIn.post(() -> {
            InneractiveAdManager.appId = appId;
            if (listener != null) {
                // Always success in this stub, whatever the app id, unlike the SDK.
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    public static boolean wasInitialized() {
        return appId != null;
    }
}
