/*
 * Runs a rewarded video through ironSource LevelPlay's manual-load API as a client-side bidder.
 * startRequestAd initialises the SDK through IronSourceManager, then either reuses a load that
 * IronSourceAdsHolder keeps under key "4" or starts a fresh one with loadIronAds. Either way
 * levelPlayListener turns SDK callbacks into notify calls, and notifyIronAdLoad picks the child
 * network, the report flags and the ecpm. requestC2STimeOut puts a holder under the same key for a
 * load still running, so a later request can pick it up. startShowAd saves bidding prices,
 * registers an impression listener that reports revenue once per show, and shows on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.jh.report.ReportManager;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.LogUtils;
import com.jh.utils.PurchaseReporter;

import java.util.HashMap;

public class IronSourceC2SRewardedVideoAdapter extends BaseVideoAdapter {
    public static final int ADPLAT_C2S_ID = 235; //平台Id

    /**
     * Network whose ecpm below floorPrice is raised to the floor in notifyIronAdLoad.
     */
    private final static String META_NETWORK = "facebook";
    /**
     * Network name taken as ironSource's own fill when deciding what to report.
     */
    private static final String NETWORKNAME = "ironsource";
    private VirtualIdConfig mVirIds = null;//虚拟id配置
    /**
     * Filled by setBidPlatformId and returned by getExtraReportParameter; it is cleared and
     * refilled rather than replaced.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * Makes sure only the first impression callback of a show reports revenue; startShowAd resets
     * it.
     */
    private boolean isReportPrice = false;
    /**
     * Child placement resolved for the network that filled, used when saving and reporting prices.
     */
    private String childPlacementId;

    /**
     * True once loadIronAds ran; requestC2STimeOut keeps nothing in the holder before that.
     */
    private boolean isStartLoad;
    private String adNetWorkName = "";
    private String unitId;

    /**
     * Set when a held load is reused instead of loading again.
     */
    private boolean isCacheInstance;

    public IronSourceC2SRewardedVideoAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    /**
     * The listener is registered before loadRewardedVideo so the load's callbacks reach this
     * adapter; the request time is recorded just after.
     */
    private void loadIronAds() {
        isStartLoad = true;
        IronSource.setLevelPlayRewardedVideoManualListener(levelPlayListener);
        IronSource.loadRewardedVideo(); // 手动加载
        setRotaRequestTime(); // 记录开始请求时间
        reportChildBidRequest(); // 上报子方竞价
        reportUnionBidRequest(); // 上报联运

    }

    /**
     * One listener shared by the fresh-load path and the cache-reuse path, which registers it
     * again.
     */
    LevelPlayRewardedVideoManualListener levelPlayListener = new LevelPlayRewardedVideoManualListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            log(" onAdReady ");
            // A ready callback without ad info is treated as a failed request.
            if (adInfo == null) {
                notifyRequestAdFail("");
                return;
            }

            notifyIronAdLoad(adInfo);
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            log(" onAdLoadFailed " + ironSourceError.toString());
            notifyRequestAdFail(" onAdLoadFailed");
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            log(" onAdOpened");
            notifyVideoStarted();
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            log(" onAdShowFailed");
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            log(" onAdRewarded");
            // The reward is reported before completion.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }
    };

    /**
     * 比较ecpm
     *
     * @return true:需要修改价格
     */
    private boolean isErrorMetaPrice(String adNetwork, double ecpm) {
        // With floorPrice 0.5, a "Facebook" ecpm of 0.2 gives true (case is ignored), while an
        // "ironsource" ecpm of 0.2 gives false.
        if (ecpm < floorPrice && META_NETWORK.equalsIgnoreCase(adNetwork)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 广告加载完成处理
     */
    private void notifyIronAdLoad(AdInfo adInfo) {
        log("onVideoAdLoaded" +
                " network " + adInfo.getAdNetwork() +
                " adUnit " + adInfo.getAdUnit() +
                " instanceName " + adInfo.getInstanceName() +
                " instanceId " + adInfo.getInstanceId() +
                " Revenue " + adInfo.getRevenue()
        );
        // The child placement is resolved first because the virtual ids are looked up by it, and
        // setBidPlatformId reads those ids.
        childPlacementId = BiddingReportHelper.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig, unitId, true);
        mVirIds = BiddingReportHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
        setBidPlatformId(adInfo.getAdNetwork());
        double ecpm = adInfo.getRevenue();
        // With floor 0.5, facebook at revenue 0.2 succeeds at 0.5 and the raw 0.2 is reported as
        // the filled value; ironsource at 0.3 succeeds at 0.3, and at 0 it fails. Only this branch
        // records adNetWorkName.
        if (isErrorMetaPrice(adInfo.getAdNetwork(), ecpm)) {
            ecpm = floorPrice;
            log("isErrorMetaPrice ecpm " + ecpm);
            reportFilledValueEvent(adInfo.getAdNetwork(), childPlacementId, adInfo.getRevenue());
            adNetWorkName = adInfo.getAdNetwork();
            notifyRequestAdSuccess(ecpm);
            reportUnionBidRequestSuccess(ecpm);
        } else if (ecpm > 0) {
            notifyRequestAdSuccess(ecpm);
            reportUnionBidRequestSuccess(ecpm);
        } else {
            notifyRequestAdFail("");
        }
    }

    /**
     * 根据子方adn设置上报开关及虚拟id参数
     */
    private void setBidPlatformId(String adn) {
        // Only ironsource itself reports normal data; other networks report bidding only when a
        // virtual id config exists with bidding == 1, and then add its ids to the extra report
        // parameters, whose keys of an earlier fill are dropped first.
        extraReportParameter.clear();
        // For "ironsource" only canReportData becomes true; canReportBidding keeps its earlier
        // value and the map stays empty.
        switch (adn) {
            case NETWORKNAME: {
                canReportData = true;
                break;
            }
            default: {
                canReportData = false;
                if (mVirIds == null) {
                    canReportBidding = false;
                } else {
                    if (mVirIds.bidding == 1) {
                        canReportBidding = true;
                    } else {
                        canReportBidding = false;
                    }
                    // Report fields come from the child's virtual id config, with the parent
                    // platform id added as pPlatId.
                    extraReportParameter.put("platformId", mVirIds.platformId);
                    extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                    extraReportParameter.put("adIdVals", mVirIds.virId);
                    extraReportParameter.put("isSubPlat", 5);
                    extraReportParameter.put("pPlatId", adPlatConfig.platId);
                }
                break;
            }
        }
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
    public void requestC2STimeOut() {
        log(" requestC2STimeOut ");
        // A timeout before any load started leaves nothing in the holder.
        if (!isStartLoad) {
            return;
        }

        // The holder keeps the original request start time, which a later reuse copies back.
        AdCacheHolder adCacheHolder = new AdCacheHolder("4", AdsManager.ADZ_TYPE_VIDEO);
        adCacheHolder.setStartRotaRequestTime(getStartRotaRequestTime());

        IronSourceAdsHolder.putIronSourceAds("4", adCacheHolder);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appKey = ids[0];
        unitId = ids[1]; // instanceid
        log("appkey : " + appKey);
        log("unitId : " + unitId);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Reset for each request; notifyIronAdLoad sets it only when the price is raised to the
        // floor.
        adNetWorkName = "";
        // In demand mode this adapter makes no request.
        if (IronSourceManager.getInstance().isDemandMode()) {
            return false;
        }

        IronSourceManager.getInstance().initIronsourceJhSDK(ctx, appKey, new IronSourceManager.IronSourceInitListener() {
            @Override
            public void onInitSuccess() {

                // 以防超时
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }

                // A holder still bidding makes this request stop and wait; one already loaded is
                // taken out of the pool. It is reused only if the SDK still reports a video
                // available, otherwise a new load starts.
                AdCacheHolder adCacheHolder = IronSourceAdsHolder.getIronSourceAds("4");
                if (adCacheHolder != null && !adCacheHolder.isLoadAds()) {
                    log("存在缓存但正在询价中");
                    return;
                }

                if (adCacheHolder != null && adCacheHolder.isLoadAds()) {
                    log("存在缓存且已请求成功 移除缓存池");
                    IronSourceAdsHolder.removeIronSourceAds("4");
                }

                // 缓存已请求成功且广告可用时直接使用缓存 否则重新请求
                if (adCacheHolder != null && adCacheHolder.isLoadAds() && isLoaded()) {
                    isCacheInstance = true;
                    setStartRotaRequestTime(adCacheHolder.getStartRotaRequestTime());
                    IronSource.setLevelPlayRewardedVideoManualListener(levelPlayListener);
                    // The held ad info is reported 500 ms later on the main thread, after
                    // startRequestAd has returned true.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyIronAdLoad(adCacheHolder.getVideoAdInfo());
                        }
                    }, 500);
                } else {
                    // Reached when there is no holder or the held video is no longer available.
                    loadIronAds();
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // Prices are saved before showing, keyed by the child placement from the last load.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        isReportPrice = false; // 收益重置

        // Revenue is reported from the impression callback registered for this unit id, not from
        // the show callbacks.
        IronSourceManager.getInstance().registerImpressionDataListener(unitId, new IronSourceManager.ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (isReportPrice) {
                    return;
                }

                // Set before reporting, so repeated impressions of the same show are ignored.
                isReportPrice = true;

                log("onImpressionSuccess " + impressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, impressionData.getRevenue());
                String sdkNetName = impressionData.getAdNetwork();
                boolean isIS = TextUtils.equals(sdkNetName, NETWORKNAME);
                if (impressionData.getRevenue() > 0) {
                    // Revenue is scaled by 1,000,000; 0.0025 gives 2500 before formatting.
                    String price = CommonUtils.format(impressionData.getRevenue() * 1000000);
                    // ironSource's own fill reports through reportAdvPrice; other networks report
                    // against the child placement.
                    if (isIS) {
                        reportAdvPrice(price, 1);
                    } else {
                        ReportManager.getInstance().reportPrice(childPlacementId, price, "");
                    }
                    reportUnionAdvPrice(price);
                }

                // The purchase report runs on the first impression even when revenue is zero.
                PurchaseReporter.PurchaseData purchaseData = new PurchaseReporter.PurchaseData(impressionData.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, sdkNetName, 0);
                purchaseData.setPrecisionTypeStr(impressionData.getPrecision());
                PurchaseReporter.getInstance().reportIrsAppPurchase(purchaseData);
            }
        });

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no video is available nothing is shown and no callback comes from here.
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
            }
        });
    }


    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Levelplay C2S Video ";
        LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        // Asks the SDK's rewarded-video availability, which is not tied to this adapter instance.
        log(" isReady " + IronSource.isRewardedVideoAvailable());
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        // A holder that exists but has not loaded means a load is still in progress.
        AdCacheHolder adCacheHolder = IronSourceAdsHolder.getIronSourceAds("4");
        if (adCacheHolder == null) {
            return false;
        }

        return !adCacheHolder.isLoadAds();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }
}
