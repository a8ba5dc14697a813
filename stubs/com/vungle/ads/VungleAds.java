/*
 * Stand-in for the Vungle (Liftoff Monetize) SDK's VungleAds: SDK init, answered on the main thread
 * (success), and the bidding token an S2S bid request carries (a new one per call, null before
 * init, as the SDK gives none then).
 */
package com.vungle.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public class VungleAds {
    private static final AtomicInteger tokens = new AtomicInteger();
    private static volatile String appId;

    public static void init(Context context, String appId, InitializationListener listener) {
        // Never calls onError; the Vungle SDK reports init failures there.
        AdNetworkStandIn.post(() -> {
            VungleAds.appId = appId;
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static String getBiddingToken(Context context) {
        if (!isInitialized()) {
            return null;
        }
        return "vungle-token-" + appId + "-" + tokens.incrementAndGet();
    }
}
