/*
 * Stand-in for the Five (LINE Ads) SDK's FiveAd: SDK start with the app's FiveAdConfig, and
 * whether it has been started. Ads fail their loads until then, as the SDK's do.
 */
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static volatile FiveAdConfig config;

    public static void initialize(Context context, FiveAdConfig fiveAdConfig) {
        config = fiveAdConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
