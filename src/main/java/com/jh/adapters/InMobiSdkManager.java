package com.jh.adapters;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import org.json.JSONObject;

/**
 * InMobi 的SDK初始化（account id = adIdVals 的第一段）。The S2S adapters ask for a bid token only once
 * it has answered (isInit).
 */
public class InMobiSdkManager extends SdkManager {
    private static final InMobiSdkManager instance = new InMobiSdkManager();

    public static InMobiSdkManager getInstance() {
        return instance;
    }

    @Override
    protected void startInit(Context context, String accountId) {
        // Success or failure is reported only from this callback, so bid token requests wait until
        // it answers.
        InMobiSdk.init(context, accountId, new JSONObject(), new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // No error means the SDK is ready.
                if (error == null) {
                    onInitSuccess(null);
                } else {
                    // Only the error's message is kept as the failure reason.
                    onInitFailed(error.getMessage());
                }
            }
        });
    }
}
