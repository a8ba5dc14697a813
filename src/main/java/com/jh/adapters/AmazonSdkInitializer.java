package com.jh.adapters;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.jh.utils.LogUtils;

/**
 * Amazon APS 的SDK初始化（app key = AdConfig2.amazonIds 的第一段）。
 */
public class AmazonSdkInitializer extends SdkManager {
    private static final AmazonSdkInitializer instance = new AmazonSdkInitializer();

    /**
     * Only logged in this class; once set it is never cleared.
     */
    private boolean maxMediation;

    public static AmazonSdkInitializer getInstance() {
        return instance;
    }

    /** APS bids are passed to AppLovin MAX (not to AdMob). */
    public void setMaxMediation() {
        maxMediation = true;
    }

    @Override
    protected void startInit(Context context, String appId) {
        LogUtils.LogDByDebug("AmazonSdkInitializer start, for MAX " + maxMediation);
        // Registering with the app key is the whole start; success is reported at once, with no
        // SDK callback awaited.
        AdRegistration.getInstance(appId, context);
        onInitSuccess(null);
    }
}
