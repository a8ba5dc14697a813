/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds: SDK init, answered on the main thread
 * (complete). Loads do not wait for it, as with the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.AdNetworkStandIn;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
