/*
 * Loads an AppLovin MAX native ad and renders it into a native banner layout before reporting
 * success. startRequestAd checks the configured ids and the shared SDK state, then builds a loader
 * whose load callback records the ad's revenue as ecpm, keeps the ad, tags the winning network for
 * reporting and hands off to renderBannerView. Rendering builds a NativeBannerView, binds it to a
 * MaxNativeAdView and renders the loaded ad into it; success and the bid price are reported only
 * from that render-success path. startShowAd later attaches the bound view, and onFinishClearCache
 * removes it and destroys the ad and loader.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;
import com.jh.utils.AdPriceUtils;
import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;

import java.util.HashMap;

/**
 * Applovin max 原生
 */
public class MaxC2SNativeBannerAdapter extends BaseBannerAdapter {

    /**
     * adplat ids
     */
    public static final int ADPLAT_C2S_ID = 145;


    /**
     * First comma-separated entry of adIdVals; used as the MAX ad unit id for the loader and in
     * the bid-success report.
     */
    private String mPid;
    /**
     * A new loader is created on each request that passes the checks, and is released in
     * onFinishClearCache.
     */
    private MaxNativeAdLoader nativeAdLoader;

    /**
     * Set in onNativeAdLoaded before renderBannerView is called, which dereferences it without a
     * null check; cleared only when destroyed in onFinishClearCache.
     */
    @Nullable
    private MaxAd loadedNativeAd;
    /**
     * Bound to the rendered banner on render success; startShowAd shows nothing while it is null.
     */
    private MaxNativeAdView maxNativeAdView;

    /**
     * Revenue of the last loaded ad, reset to 0.0 at each request start so an earlier ad's price
     * is not reported for a failed request.
     */
    private double ecpm =0.0;


    /**
     * Filled only for APPLOVIN_EXCHANGE wins and returned as-is to the reporter; each fill clears
     * it first.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();

    public MaxC2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adzConfig,
                                     AdPlatConfig adPlatConfig, AdListenerCallback adListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adListener);
    }

    /**
     * Fixed id written as platformId into the report map when the winning network is
     * APPLOVIN_EXCHANGE.
     */
    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    /**
     * Other network names leave the map empty; a null name would throw on equals.
     */
    private void setBidPlatformId(String network) {
        extraReportParameter.clear();
        if (network.equals("APPLOVIN_EXCHANGE")){
            extraReportParameter.put("platformId",getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat",3);
            extraReportParameter.put("pPlatId",adPlatConfig.platId);
        }
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Max C2S Native Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }

    /**
     * Clamps the price below at zero, e.g. a revenue of -1.0 is reported as 0.0.
     */
    @Override
    public double getSDKPrice() {
        return ecpm>0?ecpm:0.0;
    }

    /**
     * Returns true once a load has been started; the outcome arrives later through
     * notifyRequestAdFail or notifyRequestAdSuccess.
     */
    @Override
    public boolean startRequestAd() {
        String[] adDatas = adPlatConfig.adIdVals.split(",");
        // An adIdVals of "," splits to an empty array because trailing empty strings are dropped;
        // an empty adIdVals gives one empty entry, which the isEmpty check below rejects.
        if (adDatas.length < 1) {
            return false;
        }
        this.mPid = adDatas[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!ApplovinSdkManager.getInstance().InitAtRequest()){
            return false;
        }

        // When the SDK is not yet initialised, the mediation provider is set to "max" before init
        // starts, and this request fails so a later one can load after init.
        boolean isInit = ApplovinSdkManager.getInstance().isInit();
        if (!isInit) {
            ApplovinSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
            ApplovinSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        ecpm = 0.0;
        nativeAdLoader = new MaxNativeAdLoader(mPid, ctx);

        // The creative id reported by MAX is handed to the base adapter through setCreativeId.
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                log("onNativeAdLoaded MaxNativeAdView "+ nativeAdView + " MaxAd "+ ad);
                // A null ad is treated as a load failure.
                if (ad == null){
                    notifyRequestAdFail("");
                    return;
                }

                String revenuePrecision = ad.getRevenuePrecision();
                ecpm = ad.getRevenue();
                String networkName = ad.getNetworkName();
                log("Max auction success price " + ecpm
                        + " network " + networkName
                        + " getRevenuePrecision " + revenuePrecision );

                loadedNativeAd = ad;
                // Rebuilds the report map for this ad's network, so an earlier exchange win does
                // not linger.
                setBidPlatformId(networkName);

                // Loading alone is not reported as success; the render step decides.
                renderBannerView(ecpm,ad);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                log(" onNativeAdLoadFailed error" + error.getMessage());
                notifyRequestAdFail("");
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                log(" onNativeAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                log(" onNativeAdExpired ");
            }
        });

        // Load the Ad
        if (nativeAdLoader != null){
            nativeAdLoader.loadAd();
        }
        return true;
    }

    /**
     * The price and ad are captured so the render callback can report them; the media area uses
     * the ad's own aspect ratio.
     */
    private void renderBannerView(double price, MaxAd ad) {

        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        FrameLayout layout = new FrameLayout(ctx);
        new NativeBannerView.AdViewBuilder()
            .setRenderType(2)
            .setNativeAdLayout(layout)
            .setMediaLayoutType(3)
            .setFixType(2)
            .setRatio(nativeAd.getMediaContentAspectRatio())
            .build(ctx)
            .render(new NativeBannerView.AdRenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    log("onRenderSuccess ");
                    // The view is bound and stored before the checks below, so it may be set even
                    // when the request then fails.
                    MaxNativeAdView nativeAdView = createNativeAdView(bannerView);
                    maxNativeAdView = nativeAdView;

                    // Fails instead of rendering when the loader or ad has been released by
                    // onFinishClearCache, or when there is no rootView to show into.
                    if (nativeAdLoader == null
                            || loadedNativeAd == null
                            || rootView == null){
                        notifyRequestAdFail("");
                        return;
                    }

                    nativeAdLoader.render(nativeAdView, loadedNativeAd);
                    //竞价成功
                    notifyRequestAdSuccess(price);
                    // The reported platform comes from AdPriceUtils using the ad, the ad zone
                    // config and the bidding flag, along with the ad's network placement and mPid.
                    reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(ad,adzConfig,isBidding()),ad.getNetworkPlacement(),mPid);
                }

                @Override
                public void onRenderFail(String s) {
                    log("onRenderFail ");
                    notifyRequestAdFail("");
                }
            });




    }

    /**
     * Maps the banner view's resource ids onto the MAX title, body, icon, options, call-to-action
     * and media slots.
     */
    private MaxNativeAdView createNativeAdView(NativeBannerView bannerView) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(bannerView)
                .setMediaContentViewGroupId(bannerView.getMediaViewResId())
                .setTitleTextViewId(bannerView.getTitleResId())
                .setBodyTextViewId(bannerView.getDescResId())
                .setIconImageViewId(bannerView.getIconViewResId())
                .setOptionsContentViewGroupId(bannerView.getAdchoiceViewResId())
                .setCallToActionButtonId(bannerView.getActionResId())
                .build();
        return new MaxNativeAdView(binder, ctx);
    }

    /**
     * Requires a loaded ad and a bound view; the show is notified before the view is added to the
     * banner container.
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        if (loadedNativeAd == null || maxNativeAdView == null){
            return;
        }

        //显示广告
        notifyShowAd();
        addAdView(maxNativeAdView);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // The view is removed when one was created; a loaded ad is destroyed with or without a
        // rendered view.
        if (maxNativeAdView != null) {
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }

        // The per-ad destroy runs before the loader destroy; both are skipped when no ad was
        // loaded.
        if (nativeAdLoader != null && loadedNativeAd != null){
            nativeAdLoader.destroy(loadedNativeAd);
            nativeAdLoader.destroy();
            loadedNativeAd = null;
        }
    }


    /**
     * Returns the same map object that setBidPlatformId clears and refills.
     */
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }
}
