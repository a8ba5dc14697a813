/*
 * Loads and shows an AppLovin MAX interstitial for client-side bidding, keyed by the first id in
 * adIdVals. startRequestAd initializes the SDK and then either reuses an ad that an earlier
 * adapter parked in MaxAdsHolder under "pid_adzKey" or calls loadAd to build a new one.
 * requestC2STimeOut is the other half of that handoff: on timeout it parks the still-loading
 * instance under the same key. Load callbacks pass through notifyAdLoad, which after a short delay
 * works out the child placement, price and extra report fields. Revenue callbacks report prices,
 * and a delayed purchase report picks up the creative id, which arrives through a separate review
 * callback.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.CommonUtils;
import com.jh.report.ReportManager;
import com.jh.utils.AdPriceUtils;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.LogUtils;
import com.jh.utils.PurchaseReporter;
import com.jh.utils.PurchaseReporter.PurchaseData;

import java.util.HashMap;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.InterstitialAdListener2;

public class MaxC2SInterstitialAdapter extends BaseInterstitialAdapter {

    private VirtualIdConfig mVirIds = null;
    /**
     * Rebuilt on every request: cleared in startRequestAd, filled by setBidPlatformId once a load
     * resolves, and returned as-is by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    public static final int ADPLAT_C2S_ID = 859;
    private String mPid;
    private boolean isStartLoad;

    private MaxInterstitialAd interstitialAd;
    private double ecpm = 0;
    private String adNetWorkName = "";
    private String childPlacementId;
    private boolean isCacheInstance;
    private MaxAdReviewListener maxCreativeIdListener;

    public MaxC2SInterstitialAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig,
                                       InterstitialAdListener2 listener) {
        super(context, config, platConfig, listener);
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    /**
     * Maps MAX ad events onto the base adapter's notifications; a successful load is routed
     * through notifyAdLoad instead of being reported directly.
     */
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            log(" onAdLoaded ");
            notifyAdLoad(ad);
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            log(" onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log(" onAdHidden ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLoadFailed(String s, final MaxError maxError) {
            log(" onAdLoadFailed : " + maxError.getMessage());
            notifyRequestAdFail(maxError.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log(" onAdDisplayFailed :" + maxError.getMessage());
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    /**
     * isStartLoad marks that a real MAX instance exists, which requestC2STimeOut requires before
     * it parks the ad; ecpm is reset so an earlier request's price cannot carry over.
     */
    private void loadAd() {
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid, (Activity) ctx);
        AmazonAdManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        ecpm = 0;
        interstitialAd.setListener(adListener);
        // Besides storing the creative id, forwards it to maxCreativeIdListener, which
        // requestC2STimeOut sets when the ad was parked before its id arrived, so the parked entry
        // still receives it.
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, maxAd);
                }
            }
        });
        // Each paid impression feeds the ad-type ecpm callback; price reports happen only when the
        // revenue passes the network's price filter and is above zero, and the purchase report is
        // sent in both cases, carrying canReport.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd maxAd) {
                log("onAdRevenuePaid " + maxAd);
                if (maxAd != null) {
                    double singleShowPrice = maxAd.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
                    String netWorkName = maxAd.getNetworkName();
                    boolean isAppLovin = TextUtils.equals(netWorkName, "AppLovin") || TextUtils.equals(netWorkName, "APPLOVIN_EXCHANGE");
                    boolean canReport = AdPriceUtils.canReportPurchase(maxAd.getRevenue(), AdPriceUtils.getAdzPlatByName(netWorkName), adzConfig.priceFilterMap);
                    String pid = AdRevenueUtils.getReportPid(maxAd, adzConfig, isBidding());
                    if (canReport && maxAd.getRevenue() > 0) {
                        // Revenue is scaled to millionths: 0.0025 becomes 2500 before formatting.
                        // AppLovin's own networks report through reportAdvPrice, and other
                        // networks report against the child pid.
                        String price = CommonUtils.format(maxAd.getRevenue() * 1000000d);
                        if (isAppLovin) {
                            reportAdvPrice(price, 1);
                        } else {
                            ReportManager.getInstance().reportPrice(pid, price, mPid);
                        }
                        reportUnionAdvPrice(price);
                    }
                    PurchaseData purchaseData = new PurchaseData(maxAd.getRevenue(), adPlatConfig.platId,
                            getNewEventAdzCode(), netWorkName, isIntToVideo() ? 1 : -1);
                    purchaseData.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    reportMaxValue(purchaseData, isAppLovin, pid, canReport);
                }
            }
        });
        interstitialAd.loadAd();
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    /**
     * Runs two seconds later on the main thread and reads creativeId only then, so an id delivered
     * by the review listener in that window is included; non-AppLovin networks use the child
     * creative id that ReportManager stores for the pid.
     */
    private void reportMaxValue(final PurchaseData purchaseData, final boolean isAppLovin, final String pid,
            final boolean canReport) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                purchaseData.setCreativeIdPrimary(creativeId);
                if (isAppLovin) {
                    purchaseData.setCreativeId(creativeId);
                } else {
                    String childCreativeId = ReportManager.getInstance().getCreativeId(pid);
                    purchaseData.setCreativeId(childCreativeId);
                }
                PurchaseReporter.getInstance().reportMaxAppPurchase(purchaseData, canReport);
            }
        }, 2000);

    }

    /**
     * The 500 ms delay runs on the main thread, and all fields are read inside the runnable; a
     * null ad is ignored with no success or failure notification.
     */
    private void notifyAdLoad(final MaxAd ad) {
        if (ad == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String networkName = "";
                if (ad.getNetworkName() != null) {
                    networkName = ad.getNetworkName();
                }
                log(" Inter Loaded name : " + networkName + " pid " + ad.getNetworkPlacement());
                childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(networkName,
                        ad.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = BiddingReportHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                ecpm = ad.getRevenue();
                // isErrorMetaPrice runs first and may raise ecpm to the floor, so the zero check
                // sees the adjusted value: Facebook at 0 with floor 2 becomes 2 and takes this
                // branch through the first test. adNetWorkName is set only in this branch and
                // otherwise stays "".
                if (isErrorMetaPrice(networkName) || ecpm <= 0) {
                    reportFilledValueEvent(networkName, childPlacementId, ad.getRevenue());
                    adNetWorkName = networkName;
                }
                setBidPlatformId(networkName);
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(ad, adzConfig, isBidding()),
                        childPlacementId, mPid);
            }
        }, 500);
    }

    /**
     * Clamps a Facebook price that is below floorPrice up to floorPrice and mutates ecpm in place:
     * floor 3.0 with ecpm 1.2 leaves ecpm at 3.0 and returns true; other networks are never
     * changed.
     */
    private boolean isErrorMetaPrice(String networkName) {
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    /**
     * networkName is never null here because notifyAdLoad defaults it to "". AppLovin enables data
     * reporting only; the exchange also records its own platform id. Any other network disables
     * data reporting and uses its virtual-id config: bidding equal to 1 enables bid reporting, and
     * without a config, bid reporting is off and no extra fields are added.
     */
    private void setBidPlatformId(String networkName) {
        switch (networkName) {
            case "AppLovin":
                canReportData = true;
                break;
            case "APPLOVIN_EXCHANGE":
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
                break;
            default:
                canReportData = false;
                if (mVirIds == null) {
                    canReportBidding = false;
                } else {
                    if (mVirIds.bidding == 1) {
                        canReportBidding = true;
                    } else {
                        canReportBidding = false;
                    }
                    extraReportParameter.put("platformId", mVirIds.platformId);
                    extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                    extraReportParameter.put("adIdVals", mVirIds.virId);
                    extraReportParameter.put("isSubPlat", 3);
                    extraReportParameter.put("pPlatId", adPlatConfig.platId);
                }
                break;

        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    /**
     * True only when an entry parked under this pid and ad key exists and its ad has not finished
     * loading, meaning an earlier request is still in flight.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) {
            return false;
        }
        String pid = ids[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        MaxTimeOutAd maxAds = MaxAdsHolder.getMaxAds(pid + "_" + getPlatAdzCodeAdzTypeKey());
        if (maxAds == null) {
            return false;
        }
        return !maxAds.isLoadAds();
    }

    @Override
    public boolean startRequestAd() {
        // Resets per-request reporting state, because setBidPlatformId only adds keys and never
        // removes them.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        adNetWorkName = "";
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) {
            return false;
        }

        mPid = ids[0];

        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK manager does not allow initialization at request time, the request fails
        // without loading.
        if (!ApplovinSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        ApplovinSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        ApplovinSdkManager.getInstance().initSDK(ctx, "", new SdkManager.SdkInitListener() {
            @Override
            public void onInitFail(Object error) {
                log("onInitFail");
            }

            @Override
            public void onInitSucceed(Object data) {
                log("onInitSucceed");
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // isTimeOut comes from the base class; once this request has timed out, the SDK
                // callback neither loads nor reuses an ad.
                if (isTimeOut) {
                    return;
                }
                // The key must match the one built in requestC2STimeOut, or parked ads are never
                // found.
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxTimeOutAd maxAds = MaxAdsHolder.getMaxAds(key);
                if (maxAds == null) {
                    loadAd();
                } else {
                    // Reuses a parked ad only when it has finished loading; its entry is removed
                    // so it serves one adapter, and it keeps its original rotation start time. An
                    // entry still loading is left in the holder and no new load starts.
                    if (maxAds.isLoadAds() && maxAds.getInterstitialAd() != null) {
                        log("存在缓存，直接使用");
                        isCacheInstance = true;
                        MaxAdsHolder.removeMaxAds(key);
                        setStartRotaRequestTime(maxAds.getStartRotaRequestTime());
                        interstitialAd = maxAds.getInterstitialAd();
                        interstitialAd.setListener(adListener);
                        // The parked entry may already hold a creative id; otherwise a listener
                        // set on it receives the id later.
                        if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                            setCreativeId(maxAds.getCreativeId());
                        } else {
                            maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                    setCreativeId(s);
                                }
                            });
                        }
                        notifyAdLoad(maxAds.getAdInfo());
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Records this ad's price and loss details under the child placement before showing;
        // readiness is checked again on the UI thread because it may change after the post.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(),
                getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the instance is left untouched, because requestC2STimeOut may have
        // parked it in MaxAdsHolder for another adapter.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Max C2S Interstitial " + msg);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Parks the in-flight instance for a later request. If the creative id is not known yet,
        // the parked entry becomes maxCreativeIdListener so the review listener from loadAd passes
        // the id to it.
        if (isStartLoad && interstitialAd != null) {
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxTimeOutAd ad = new MaxTimeOutAd(key, interstitialAd);
            ad.setStartRotaRequestTime(getStartRotaRequestTime());
            if (!TextUtils.isEmpty(creativeId)) {
                ad.setCreativeId(creativeId);
            } else {
                maxCreativeIdListener = ad;
            }
            MaxAdsHolder.putMaxAds(key, ad);
        }
    }
}
