/*
 * Stand-in for the InMobi SDK's InMobiSdk: SDK init, answered on the main thread (success: no
 * error), and the token an S2S bid request carries (a new one per call, with the extras given;
 * null before init, as the SDK gives none then).
 */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public class InMobiSdk {
    private static final AtomicInteger tokens = new AtomicInteger();
    private static volatile String accountId;

    /**
     * Consent is ignored here, unlike InMobi's init, which applies it.
     */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        AdNetworkStandIn.post(() -> {
            InMobiSdk.accountId = accountId;
            if (listener != null) {
                listener.onInitializationComplete(null);
            }
        });
    }

    public static boolean isSDKInitialized() {
        return accountId != null;
    }

    public static String getToken(Map<String, String> extras, String keywords) {
        if (!isSDKInitialized()) {
            return null;
        }
        return "inmobi-token-" + accountId + "-" + tokens.incrementAndGet() + (extras == null ? "" : extras.toString());
    }
}
