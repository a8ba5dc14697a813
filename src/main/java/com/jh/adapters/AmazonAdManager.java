/*
 * Attaches Amazon APS bid data to ad requests that go through AdMob or AppLovin MAX. Each public
 * method splits the config's comma-separated amazonIds, initializes the Amazon SDK with the first
 * element and uses the second as the slot id. For AdMob, a request bundle is built at once and
 * added to the caller's AdRequest.Builder. For MAX, an asynchronous DTBAdRequest is started, and
 * its response or error is later stored on the MAX ad object as local extra parameters. The single
 * instance is created lazily under a class lock.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.admob_adapter.APSAdMobCustomVideoEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdRequest;
import com.jh.utils.LogUtils;
import com.jh.adapters.AdConfigs.AdConfig2;

public class AmazonAdManager {


    private static final String TAG = "AmazonManager  ";
    private static AmazonAdManager instance;

    private AmazonAdManager() {
    }

    /**
     * The first null check runs without the lock so later calls skip synchronization; the second
     * check inside the lock stops two threads that both passed the first check from each creating
     * an instance.
     */
    public static AmazonAdManager getInstance() {
        if (instance == null) {
            synchronized (AmazonAdManager.class) {
                if (instance == null) {
                    instance = new AmazonAdManager();
                }
            }
        }
        return instance;
    }




    private void log(String msg) {
        LogUtils.LogDByDebug(TAG + "---" + msg);
    }

    /**
     * Returns without touching the builder when amazonIds is null or empty. An id string with no
     * comma, such as "abc", makes ids[1] throw ArrayIndexOutOfBoundsException.
     */
    public void addAmazonBundle(Context context, AdConfig2 config, AdRequest.Builder builder, String unionId) {
        String amazonIds = config.amazonIds;
        if(TextUtils.isEmpty(amazonIds)){
            return;
        }
        // For "a,b", ids[0] is "a" and goes to SDK initialization, and ids[1] is "b", the slot id
        // used in the request bundle.
        String[] ids = amazonIds.split(",");
        // The listener is null, so the bundle below is built at once without waiting for
        // initialization to finish.
        AmazonSdkInitializer.getInstance().initSDK(context, ids[0], null);
        Bundle bundle;
        // An adzType other than banner, interstitial or video leaves the builder unchanged,
        // although the SDK has already been initialized.
        if(config.adzType == AdsManager.ADZ_TYPE_BANNER){
            log(" addAmazonBundle amazonIds: " +ids[1]);
            // The banner bid is always requested at a fixed 320x50 size.
            bundle = DTBAdUtil.createAdMobBannerRequestBundle(ids[1], 320, 50);
            // The caller's unionId travels in the same bundle as the APS parameters under the key
            // "admobUnionId".
            bundle.putString("admobUnionId",unionId);
            builder.addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, bundle);
        }else if(config.adzType == AdsManager.ADZ_TYPE_INTERSTITIAL){
            log(" addAmazonBundle amazonIds: " +ids[1]);
            bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(ids[1]);
            bundle.putString("admobUnionId",unionId);
            builder.addCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class, bundle);
        }else if(config.adzType == AdsManager.ADZ_TYPE_VIDEO){
            log(" addAmazonBundle amazonIds: " +ids[1]);
            bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(ids[1]);
            bundle.putString("admobUnionId",unionId);
            // The video case reuses the interstitial request bundle but registers it with
            // addNetworkExtrasBundle, keyed by APSAdMobCustomVideoEvent, instead of as custom
            // event extras.
            builder.addNetworkExtrasBundle(APSAdMobCustomVideoEvent.class, bundle);
        }

    }

    /**
     * Returns as soon as the Amazon request is started; the extras on maxAdView are set later from
     * the callback, on success or on failure.
     */
    public void addMaxAmazonBanner(Context context, AdConfig2 config, MaxAdView maxAdView){
        String amazonIds = config.amazonIds;
        if(TextUtils.isEmpty(amazonIds)){
            return;
        }
        String[] ids = amazonIds.split(",");
        // Mediation mode is set before initSDK runs, so it is already in place during
        // initialization.
        AmazonSdkInitializer.getInstance().setMaxMediation();
        AmazonSdkInitializer.getInstance().initSDK(context, ids[0], null);
        // The Amazon bid size is taken from MAX's banner format so that both networks bid on the
        // same dimensions.
        AppLovinSdkUtils.Size rawSize = MaxAdFormat.BANNER.getSize();
        log(" Banner passAmazonExtraParameterIntoBanner rawSize: " +rawSize.toString());
        DTBAdSize adSize = new DTBAdSize(rawSize.getWidth(), rawSize.getHeight(), ids[1]);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(adSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if(adError!=null){
                    log(" Banner passAmazonExtraParameterIntoBanner onFailure: " + adError.getMessage());
                    // The error is stored only when it is non-null, despite the @NonNull
                    // annotation on the parameter.
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                }
                // The slot id is set on both the failure and the success path, so after the
                // callback the view always carries it.
                maxAdView.setLocalExtraParameter("amazon_ad_banner_slotid", ids[1]);

            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                log(" Banner passAmazonExtraParameterIntoBanner onSuccess: ");
                if(dtbAdResponse != null){
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                }
                maxAdView.setLocalExtraParameter("amazon_ad_banner_slotid", ids[1]);
            }
        });

    }

    public void addMaxAmazonInterstitial(Context context, AdConfig2 config, MaxInterstitialAd interstitialAd){
        String amazonIds = config.amazonIds;
        if(TextUtils.isEmpty(amazonIds)){
            return;
        }
        String[] ids = amazonIds.split(",");
        AmazonSdkInitializer.getInstance().setMaxMediation();
        AmazonSdkInitializer.getInstance().initSDK(context, ids[0], null);
        DTBAdRequest adLoader = new DTBAdRequest();
        // The interstitial size object takes only the slot id and no dimensions.
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(ids[1]));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if(adError!=null){
                    log(" Inter passAmazonExtraParameterIntoInter onFailure: " + adError.getMessage());
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                }
                // As in the banner case, the slot id is set whether the bid failed or succeeded,
                // here under the interstitial key.
                interstitialAd.setLocalExtraParameter("amazon_ad_inter_slotid", ids[1]);

            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                log(" Inter passAmazonExtraParameterIntoInter onSuccess: ");
                if(dtbAdResponse != null){
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                }
                interstitialAd.setLocalExtraParameter("amazon_ad_inter_slotid", ids[1]);
            }
        });
    }

    public void addMaxAmazonVideo(Context context, AdConfig2 config, MaxRewardedAd rewardedAd){
        String amazonIds = config.amazonIds;
        if(TextUtils.isEmpty(amazonIds)){
            return;
        }
        String[] ids = amazonIds.split(",");
        AmazonSdkInitializer.getInstance().setMaxMediation();
        AmazonSdkInitializer.getInstance().initSDK(context, ids[0], null);
        DTBAdRequest adLoader = new DTBAdRequest();
        // The video bid uses a fixed 320x480 size.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, ids[1]));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if(adError!=null){
                    log(" Video passAmazonExtraParameterIntoVideo onFailure: " + adError.getMessage());
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                }
                // Each format uses its own slot-id key: banner, inter or video.
                rewardedAd.setLocalExtraParameter("amazon_ad_video_slotid", ids[1]);

            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                log(" Video passAmazonExtraParameterIntoVideo onSuccess: ");
                if(dtbAdResponse != null){
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                }
                rewardedAd.setLocalExtraParameter("amazon_ad_video_slotid", ids[1]);
            }
        });
    }
}
