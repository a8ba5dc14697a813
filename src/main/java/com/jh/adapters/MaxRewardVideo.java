/*
 * Loads and shows an AppLovin MAX rewarded ad for one slot and reports its price and revenue.
 * startRequestAd clears per-request state, checks the placement id from config and initializes the
 * AppLovin SDK with MAX as mediation provider. On init success, loadAd reuses or creates the
 * MaxRewardedAd, attaches review, ad and revenue listeners, and starts the load. A successful load
 * is handled 200 ms later on the main thread: the serving network's name and revenue set ecpm,
 * childPlacementId and the extra report parameters that getSDKPrice and getExtraReportParameter
 * expose. Revenue callbacks drive price reports plus a purchase report sent 2 s later.
 * onFinishClearCache drops the ad, so the next loadAd creates a fresh one.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.CommonUtils;
import com.jh.report.ReportManager;
import com.jh.utils.AdPriceUtils;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.LogUtils;
import com.jh.utils.PurchaseReporter;

import java.util.HashMap;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * Max 激励视频
 */
public class MaxRewardVideo extends BaseVideoAdapter {
    private static final String TAG = "------Max Video ";
    /**
     * Placement id of the current rewardedAd. loadAd compares the requested pid against it to
     * decide whether the existing instance can be reused.
     */
    private String mPid;
    private VirtualIdConfig mVirIds = null;
    private MaxRewardedAd rewardedAd;
    /**
     * Revenue of the loaded ad. It is reset to 0.0 at each loadAd and may be raised to the
     * configured price by isErrorMetaPrice.
     */
    private double ecpm = 0.0;
    /**
     * Cleared at the start of every request. It is filled only by setWFPlatformId for the
     * "APPLOVIN_EXCHANGE" network and handed out by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    public static final int ADPLAT_ID = 760;
    /**
     * Set only when a loaded ad's price was substituted or was not positive. Otherwise it stays
     * empty for getAdNetworkName.
     */
    private String adNetWorkName = "";
    /**
     * Recomputed on each load from the network name and network placement. startShowAd uses it as
     * the key for saving the bidding price.
     */
    private String childPlacementId;
    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }
    /**
     * 激励广告的上下文对象
     *
     * @param ctx 上下文environment
     * @param config 广告位配置
     * @param platConfig 该广告源配置参数
     * @param listener 广告监听，请求广告返回
     */
    public MaxRewardVideo(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }


    /**
     * 开始请求广告
     */
    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);
        if (extraReportParameter.size() > 0){
            extraReportParameter.clear();
        }
        // Only the first comma-separated value is used: "abc,xyz" gives pid "abc". An empty
        // adIdVals splits into one empty element, which the emptiness check below rejects.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if(keys.length < 1 ){
            return false;
        }
        String pid = keys[0];
        log("广告开始 pid : "+ pid);
        if(TextUtils.isEmpty(pid) ){
            return false;
        }
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        // Creative id and network name are reset so values from a previous load do not leak into
        // this one.
        setCreativeId("");
        adNetWorkName = "";
        // The request is declined when ApplovinSdkManager does not allow SDK init at request time.
        if (!ApplovinSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        ApplovinSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        ApplovinSdkManager.getInstance().initSDK(ctx, "", new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Context is checked again because the Activity may finish while init is still in
                // progress.
                if(ctx == null || ((Activity)ctx).isFinishing()){
                    return;
                }
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported as a request failure with the reason "init fail".
                notifyRequestAdFail("init fail");
            }
        });
        return true;
    }


    private void loadAd(String pid) {
        // A new MaxRewardedAd is obtained, and registered with AmazonAdManager, only when none
        // exists or the placement changed. Otherwise the existing instance gets fresh listeners
        // and loads again.
        if (rewardedAd == null || !pid.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance(pid, (Activity) ctx);
            AmazonAdManager.getInstance().addMaxAmazonVideo(ctx,adzConfig,rewardedAd);
        }
        mPid = pid;
        ecpm = 0.0;
        // The review listener records the creative id that reportMaxValue reads later.
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
                                   @Override
                                   public void onAdLoaded(final MaxAd ad) {
                                       log(" onAdLoaded");
                                       // The load result is handled 200 ms later on the main
                                       // thread. It is dropped if the request timed out or the
                                       // Activity is finishing by then.
                                       new Handler(Looper.getMainLooper()).postDelayed(
                                               new Runnable() {
                                                   public void run() {
                                                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                                           return;
                                                       }
                                                       String name = "";
                                                       if (ad.getNetworkName() != null) {
                                                           name = ad.getNetworkName();
                                                       }
                                                       log(" Video Loaded name : " + name + " pid " + ad.getNetworkPlacement());
                                                       childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(name, ad.getNetworkPlacement(),adzConfig, mPid, isBidding());
                                                       mVirIds = BiddingReportHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId,mPid);
                                                       ecpm = ad.getRevenue();
                                                       // isErrorMetaPrice runs first and may raise ecpm, so
                                                       // the ecpm <= 0 test sees the substituted value. For
                                                       // example, a Facebook ad at 0.5 under a configured
                                                       // price of 1.0 sets ecpm to 1.0 and enters this
                                                       // branch. The report itself still gets the raw ad
                                                       // revenue.
                                                       if (isErrorMetaPrice(name) || ecpm <= 0){
                                                           reportFilledValueEvent(name, childPlacementId,ad.getRevenue());
                                                           adNetWorkName = name;
                                                       }
                                                       // Runs before the success notification, so
                                                       // canReportData, the extra parameters and the
                                                       // request report are already set when success is
                                                       // announced.
                                                       setWFPlatformId(name);
                                                       notifyWFRequestAdSuccessWithTimeOut();
                                                       reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(ad, adzConfig, isBidding()), childPlacementId, mPid);
                                                   }
                                               }, 200
                                       );
                                   }

                                   @Override
                                   public void onAdLoadFailed(String adUnitId, MaxError error) {
                                       log("onAdLoadFailed: " + error.getMessage());
                                       // Late failures after a timeout, or on a finishing
                                       // Activity, are only logged. Otherwise the request is
                                       // reported first and then the failure.
                                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                           return;
                                       }
                                       reportRequestAd();
                                       notifyRequestAdFail(error.getMessage());
                                   }

                                   @Override
                                   public void onAdDisplayed(MaxAd ad) {
                                       log(" onAdDisplayed");
                                       notifyVideoStarted();
                                   }

                                   @Override
                                   public void onUserRewarded(MaxAd ad, MaxReward reward) {
                                       log(" onUserRewarded");
                                       notifyVideoCompleted();
                                       notifyVideoRewarded("");
                                   }

                                   @Override
                                   public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                       log("  onAdDisplayFailed : ");
                                       // Only the show error is notified here; no close
                                       // notification is sent from this callback.
                                       notifyShowAdError(error.getCode(),error.getMessage());
                                   }

                                   @Override
                                   public void onAdClicked(MaxAd ad) {
                                       log("  onAdClicked : ");
                                       notifyClickAd();
                                   }

                                   @Override
                                   public void onAdHidden(MaxAd ad) {
                                       log(" onAdHidden");
                                       notifyCloseVideoAd();
                                   }
                               }
        );
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                log("onAdRevenuePaid ad " + ad);
                if (ad != null) {
                    double revenue = ad.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + revenue);
                    // The user value group price is saved only for non-bidding slots.
                    if (!isBidding()){
                        saveUserValueGroupPrice(revenue);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());

                    String networkName = ad.getNetworkName();
                    // AppLovin's own demand is recognized by either network name. Its price goes
                    // to reportAdvPrice, while other networks' prices go to ReportManager under
                    // reportPid.
                    boolean isAppLovin = TextUtils.equals(networkName,"AppLovin") || TextUtils.equals(networkName,"APPLOVIN_EXCHANGE");
                    boolean canReport = AdPriceUtils.canReportPurchase(ad.getRevenue(), AdPriceUtils.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                    String reportPid = AdRevenueUtils.getReportPid(ad,adzConfig,isBidding());
                    // Price reports need both the price filter check and positive revenue. The
                    // purchase report below is sent in every case, with canReport passed along.
                    if (canReport && ad.getRevenue() > 0) {
                        // Revenue is scaled by 1,000,000 before formatting. For example, a revenue
                        // of 0.002 becomes about 2000.
                        String auditEcpm = CommonUtils.format(ad.getRevenue() * 1000000);
                        if (isAppLovin) {
                            reportAdvPrice(auditEcpm, 1);
                        } else {
                            ReportManager.getInstance().reportPrice(reportPid, auditEcpm, mPid);
                        }
                        reportUnionAdvPrice(auditEcpm);
                    }
                    PurchaseReporter.PurchaseData data = new PurchaseReporter.PurchaseData(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName, 0);
                    data.setPrecisionTypeStr(ad.getRevenuePrecision());
                    reportMaxValue(data, isAppLovin, reportPid,canReport);
                }
            }
        });
        // Request time and request report are recorded right after the load starts, not when it
        // completes.
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportUnionRequest();

    }

    private void reportMaxValue(PurchaseReporter.PurchaseData data, boolean isAppLovin, String reportPid, boolean canReport) {
        // Runs 2 s later on the main thread. The creativeId field read here is whatever the review
        // listener has set by then, not its value at revenue time.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
            data.setCreativeIdPrimary(creativeId);
            if (isAppLovin) {
                data.setCreativeId(creativeId);
            } else {
                // For non-AppLovin networks, the creative id comes from ReportManager for
                // reportPid instead of the review listener.
                String cId = ReportManager.getInstance().getCreativeId(reportPid);
                data.setCreativeId(cId);
            }
            // Show type is set only when reqOpzRule is 777: 1 if reLoadTime is above 0, otherwise
            // 0.
            if (adzConfig.reqOpzRule == 777) {
                data.setShowType(reLoadTime > 0 ? 1 : 0);
            }
            PurchaseReporter.getInstance().reportMaxAppPurchase(data,canReport);
                    }
                }, 2000
        );
    }

    private void setWFPlatformId(String name) {
        // name is never null here because onAdLoaded replaces a null network name with an empty
        // string.
        switch (name){
            // Exchange demand is reported as a sub-platform, using the id from
            // getMaxExchangePlatId, isSubPlat 3 and this adapter's platId as parent.
            case "APPLOVIN_EXCHANGE":
                canReportData = true;
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            case "AppLovin":
                canReportData = true;
                reportRequestAd();
                break;
            // Any other network turns canReportData off and skips the request report.
            default:
                canReportData = false;
                break;
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 805;
    }

    @Override
    public double getSDKPrice() {
        // Returns ecpm after any Facebook substitution; it is 0.0 until a load has been handled.
        return ecpm;
    }

    /**
     * The Facebook match ignores case. For example, "facebook" at 0.3 with a configured price of
     * 0.8 sets ecpm to 0.8 and returns true. At 1.2, ecpm is unchanged and the method returns
     * false.
     */
    private boolean isErrorMetaPrice(String platName){
        // Meta 的价格低于配置价格时，改用配置价格
        if (ecpm < adPlatConfig.price && "Facebook".equalsIgnoreCase(platName)){
            ecpm = adPlatConfig.price;
            return true;
        }
        return false;
    }
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }
    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }
    @Override
    protected int getMediationType() {
        return 3;
    }

    /**
     * 页面展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        // The bidding price is saved under childPlacementId before the show. The show itself is
        // skipped if the ad is not ready.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    /**
     * 请求超时
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends this source through finish().
        finish();
    }

    /**
     * 广告是否可以展示
     */
    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK instance. After onFinishClearCache, rewardedAd is null and
        // this returns false.
        if (rewardedAd != null && rewardedAd.isReady()){
            log(" isLoad true : ");
            return true;
        }
        return false;
    }

    /**
     * 当该广告源广告源关闭，且准备进行清理时，会在最后进行一步回调
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (rewardedAd != null) {
            // The ad listener is detached before the reference is dropped. Because rewardedAd is
            // then null, the next loadAd creates a new instance.
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    /**
     * 广告日志输出
     *
     * @param content 日志内容
     */
    private void log(String content) {
        String tag = this.adPlatConfig.platId + TAG;
        LogUtils.LogDByDebug(tag + content);
    }


}
