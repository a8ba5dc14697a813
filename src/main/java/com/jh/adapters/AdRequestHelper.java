package com.jh.adapters;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.jh.adapters.AdConfigs.AdConfig2;

/**
 * Google 广告请求：the AdMob request of an ad unit, carrying the zone's Amazon bid extras when a
 * zone is given.
 */
public class AdRequestHelper {
    private static final AdRequestHelper instance = new AdRequestHelper();

    public static AdRequestHelper getInstance() {
        return instance;
    }

    public AdRequest getRequest(Context context, AdConfig2 config, String unionId) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // A null config gives a plain AdMob request. Otherwise the zone's Amazon bid extras are
        // added to the builder before build.
        if (config != null) {
            AmazonAdManager.getInstance().addAmazonBundle(context, config, builder, unionId);
        }
        return builder.build();
    }
}
