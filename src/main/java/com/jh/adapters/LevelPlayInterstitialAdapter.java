/*
 * Loads and shows a LevelPlay interstitial for the ad mediation framework. startRequestAd splits
 * the comma-separated config into an app key and an ad unit, initializes the SDK through
 * IronSourceManager, and on success calls loadIronAds, which builds the ad object and attaches the
 * shared listener. The listener's onAdLoaded turns the reported revenue into this adapter's price,
 * resolves the child placement and virtual ids, and may raise a facebook price to the configured
 * floor. startShowAd saves the bidding price, registers an impression listener that reports
 * revenue once per show, and then shows the ad on the UI thread. unitId, ecpm, adNetWorkName and
 * childPlacementId carry state from the load callbacks to the show path.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtils;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.jh.report.ReportManager;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.LogUtils;
import com.jh.utils.PurchaseReporter;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.InterstitialAdListener2;

public class LevelPlayInterstitialAdapter extends BaseInterstitialAdapter {

    public final static int ADPLAT_ID = 734;

    /**
     * Compared case-insensitively in isErrorMetaPrice; loads from this network may have their
     * price raised to the configured floor.
     */
    private final static String META_NETWORK = "facebook";
    private VirtualIdConfig mVirIds = null;
    private LevelPlayInterstitialAd mInterstitialAd;
    /**
     * Compared exactly, not case-insensitively, by setWFPlatformId and by the impression callback
     * to pick the reporting path.
     */
    private final static String NETWORKNAME = "ironsource";
    /**
     * Second comma-separated value of adIdVals, set in startRequestAd and reused for the ad
     * object, the bidding lookups, the impression listener and the price reports.
     */
    private String unitId;

    public LevelPlayInterstitialAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, InterstitialAdListener2 listener) {
        super(ctx, config, platConfig, listener);
    }

    /**
     * Stays empty unless the last load came from the facebook network below the floor price;
     * loadIronAds resets it before each load.
     */
    private String adNetWorkName = "";
    /**
     * Revenue of the last loaded ad, possibly raised to the floor; getSDKPrice returns it when
     * positive and 0 otherwise.
     */
    private double ecpm = 0;
    /**
     * Makes onImpressionSuccess report only the first impression after each startShowAd call,
     * which resets it.
     */
    private boolean isReportPrice = false;

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    @Override
    protected int getMediationType() {
        return 5;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public double getSDKPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        log("interstitialAd isReady ");
        // True only when a load has created the ad object and the SDK reports it ready, so it is
        // false after onFinishClearCache.
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    /**
     * Resolved in onAdLoaded from the serving network and instance; startShowAd uses it to save
     * the bidding price and to report revenue from networks other than ironsource.
     */
    private String childPlacementId;

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Expects "appKey,unitId"; for "abc,123" the key is "abc" and the unit "123", while fewer
        // than two parts fails at once and values past the second are ignored.
        String[] idValue = adPlatConfig.adIdVals.split(",");
        if (idValue.length < 2) {
            return false;
        }
        String appKey = idValue[0];
        unitId = idValue[1];
        log("appkey : " + appKey);
        log("unitId : " + unitId);
        // ctx is cast to Activity, so a non-Activity context throws ClassCastException here.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if(IronSourceManager.getInstance().isDemandMode()){
            return false;
        }

        // Returning true only means the request started; the ad arrives later through the init
        // callback and then the ad listener.
        IronSourceManager.getInstance().initIronsourceJhSDK(ctx, appKey, new IronSourceManager.IronSourceInitListener() {
            @Override
            public void onInitSuccess() {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // A request the framework has already timed out is not loaded, so no late result
                // is reported for it.
                if (isTimeOut) {
                    return;
                }

                loadIronAds();
            }
        });

        return true;
    }

    private void loadIronAds() {

        // Cleared so the price and network name of a previous load cannot leak into this one.
        ecpm = 0;
        adNetWorkName = "";

        // Each load builds a new ad object that replaces the previous one.
        mInterstitialAd = new LevelPlayInterstitialAd(unitId);
        mInterstitialAd.setListener(listener);
        // Request timing and reporting are done before loadAd so they precede any load callback.
        setRotaRequestTime();
        reportUnionRequest();
        mInterstitialAd.loadAd();
    }

    /**
     * One listener serves every ad object this adapter creates and forwards SDK events to the
     * base-class notify methods.
     */
    LevelPlayInterstitialAdListener listener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdClosed");
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdDisplayFailed");
            notifyShowAdError(levelPlayAdError.getErrorCode(),levelPlayAdError.getErrorMessage());
        }

        @Override
        public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdDisplayed");
            notifyShowAd();
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
            log("onAdInfoChanged");
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            log(" onAdLoadFailed " + levelPlayAdError.toString());
            // Failures that arrive after a timeout or once the activity is finishing are dropped.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            reportRequestAd();

            notifyRequestAdFail(" onAdLoadFailed");
        }

        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo) {
            log(" onAdLoaded ");

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log("notifyIronAdLoad adInfo: " + adInfo.toString());

            log("onInterAdLoaded " + "network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdFormat() + " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() + " Revenue " + adInfo.getRevenue());
            // The child placement id is looked up from the serving network and instance, and the
            // virtual ids are then derived from it and the ad unit.
            childPlacementId = BiddingReportHelper.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig,unitId,false);
            mVirIds = BiddingReportHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId,unitId);
            ecpm = adInfo.getRevenue();

            // With a floor of 2.0 and facebook revenue 1.5, ecpm becomes 2.0, the filled value is
            // reported and the network name is kept; at 2.5 nothing changes and the name stays
            // empty.
            if (isErrorMetaPrice(adInfo.getAdNetwork())) {
                log("isErrorMetaPrice ecpm " + ecpm);
                reportFilledValueEvent(adInfo.getAdNetwork(), childPlacementId, adInfo.getRevenue());
                adNetWorkName = adInfo.getAdNetwork();
            }
            setWFPlatformId(adInfo.getAdNetwork());
            notifyWFRequestAdSuccessWithTimeOut();
        }
    };

    /**
     * Has a side effect: when it returns true it has already overwritten ecpm with the configured
     * price.
     */
    private boolean isErrorMetaPrice(String adNetWorkName) {
        if (ecpm < adPlatConfig.price && META_NETWORK.equalsIgnoreCase(adNetWorkName)) {
            ecpm = adPlatConfig.price;
            return true;
        }
        return false;
    }


    /**
     * Only the exact name "ironsource" enables canReportData and reports the request; every other
     * network disables it.
     */
    private void setWFPlatformId(String adNetWorkName) {
        switch (adNetWorkName) {
            case NETWORKNAME:
                canReportData = true;
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Levelplay Inter " + msg);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // The bidding price is saved under the child placement before the ad is shown.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        isReportPrice = false;

        IronSourceManager.getInstance().registerImpressionDataListener(unitId,new IronSourceManager.ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {

                if(isReportPrice){
                    return;
                }
                isReportPrice = true;

                String adNetWorkName = impressionData.getAdNetwork();

                log("onImpressionSuccess "+impressionData.toString());

                // Every first impression passes its revenue to AdsManager, including zero.
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,impressionData.getRevenue());

                boolean isIronSource = TextUtils.equals(adNetWorkName,NETWORKNAME);

                if(impressionData.getRevenue()>0){
                    // Revenue is scaled by 1,000,000 before formatting, so 0.0025 becomes 2500.
                    String price = CommonUtils.format(impressionData.getRevenue()*1000000);
                    // Impressions served by ironsource go through reportAdvPrice; other networks
                    // are reported against the child placement and ad unit.
                    if(isIronSource){
                        reportAdvPrice(price, 1);
                    }else{
                        ReportManager.getInstance().reportPrice(childPlacementId,price,unitId);
                    }
                    reportUnionAdvPrice(price);
                }


                // The last argument is 1 when isIntToVideo holds and -1 otherwise.
                PurchaseReporter.PurchaseData purchaseData = new PurchaseReporter.PurchaseData(
                                impressionData.getRevenue(), adPlatConfig.platId,
                                       getNewEventAdzCode(), adNetWorkName,
                        isIntToVideo() ? 1 : -1);

                purchaseData.setPrecisionTypeStr(impressionData.getPrecision());
                PurchaseReporter.getInstance().reportIrsAppPurchase(purchaseData);

            }
        });

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because the ad may have been
                // consumed since isLoaded.
                if (mInterstitialAd.isAdReady()) {
                    log("IronSource showInterstitial ");
                    mInterstitialAd.showAd((Activity) ctx);
                }
            }
        });

    }
}
