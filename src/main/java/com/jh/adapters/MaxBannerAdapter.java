/*
 * Loads one AppLovin MAX adaptive banner for the unit id in the first comma-separated entry of the
 * platform config, then adds it to the host container when asked to show. startRequestAd builds a
 * MaxAdView, wires the review, ad and revenue listeners, sizes the banner, stops auto refresh and
 * calls loadAd. onAdLoaded records the filling network, price and report ids, and the later show
 * and reporting methods read them. Revenue reporting is split between the revenue and display
 * callbacks. For ZMaticoo the revenue is held in maxRevenueAd and reported only after the show
 * callback; other networks report at once. onFinishClearCache detaches and destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtil;
import com.jh.report.ReportManager;
import com.jh.utils.AdPriceUtils;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.LogUtils;
import com.jh.utils.PurchaseReporter;

import java.util.HashMap;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class MaxBannerAdapter extends BaseBannerAdapter {
    private MaxAdView bannerAdView;// The max banner ad
    private String mPid;// The unitId for the max banner ad
    private int mBannerHeight;//The height of the banner
    /**
     * Reset to false on each request; whichever of onAdLoaded or onAdLoadFailed runs first sets
     * it, and both then ignore any later result for the same request.
     */
    private boolean isLoadBack;//The flag for if the banner call back is back
    private String mBannerLoadName = "";//The max platform name for the filled ad
    private String childPlacementId;//The PlacementId for the filled ad
    private VirtualIdConfig mVirIds = null;
    /**
     * Revenue of the filled ad. isErrorMetaPrice may raise it to the reference price, and
     * getSDKPrice returns it.
     */
    private double ecpm = 0;
    /**
     * Stays empty unless the fill price was corrected or was not positive; getAdNetworkName
     * returns it.
     */
    private String adNetWorkName = "";
    public static final int ADPLAT_C2S_ID = 859;
    /**
     * Last ad from the revenue callback, kept so reportJhAdvPrice can report a ZMaticoo revenue
     * once the display callback arrives.
     */
    private MaxAd maxRevenueAd = null;
    private String ZMaticooNetWorkName = "ZMaticoo";
    /**
     * Rebuilt on each fill by setBidPlatformId; getExtraReportParameter hands out this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxBannerAdapter(ViewGroup group, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(group, context, config, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        String adPlaceId = adPlatConfig.adIdVals;
        // String.split drops trailing empty strings, so a value made only of commas gives a
        // zero-length array, which this check rejects.
        String[] split = adPlaceId.split(",");
        if (split.length < 1) {
            return false;
        }
        mPid = split[0];

        log("广告开始 pid : " + mPid);

        // ctx is cast to Activity here and below, so the request needs a live Activity context.
        if (!TextUtils.isEmpty(mPid) && ctx != null && !((Activity) ctx).isFinishing()) {
            if (!ApplovinSdkManager.getInstance().InitAtRequest()) {
                return false;
            }
            // When the SDK is not yet initialized, initialization is started and this request
            // returns false; a later request can load once init has finished.
            if (!ApplovinSdkManager.getInstance().isInit()) {
                //The Applovin Init is not finished
                ApplovinSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
                ApplovinSdkManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
            // Per-request state is cleared so a creative id, price or network name from an earlier
            // fill is not reported for this one.
            setCreativeId("");
            isLoadBack = false;
            ecpm = 0;
            adNetWorkName = "";
            bannerAdView = new MaxAdView(mPid, (Activity) ctx);

            bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                    log("creativeId:" + s);
                    setCreativeId(s);
                }
            });

            bannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(final MaxAd ad) {
                    //Expanding the banner, do nothings
                    log(" Banner onAdExpanded : ");
                }

                @Override
                public void onAdCollapsed(final MaxAd ad) {
                    //collapsing the banner, do nothings
                    log(" Banner onAdCollapsed : ");
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    //Banner callback
                    log(" Banner onAdLoaded : ");

                    // A null view means the cache was cleared before the callback arrived.
                    if (bannerAdView == null || isLoadBack)
                        return;

                    isLoadBack = true;

                    if (ad.getNetworkName() != null)
                        mBannerLoadName = ad.getNetworkName();

                    log(" Banner Loaded name : " + mBannerLoadName + " pid " + ad.getNetworkPlacement());
                    // The child placement and virtual ids are resolved before setBidPlatformId,
                    // which reads mVirIds.
                    childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(mBannerLoadName,
                            ad.getNetworkPlacement(), adzConfig, mPid, isBidding());
                    mVirIds = BiddingReportHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                    ecpm = ad.getRevenue();

                    // isErrorMetaPrice runs first and can change ecpm. Example: Facebook fills at
                    // 0.5 with a reference price of 1.2, so ecpm becomes 1.2 and the filled value
                    // is still reported with the raw 0.5. The ecpm <= 0 test only matters when no
                    // correction was made.
                    if (isErrorMetaPrice() || ecpm <= 0) {
                        reportFilledValueEvent(mBannerLoadName, childPlacementId, ad.getRevenue());
                        adNetWorkName = mBannerLoadName;
                    }

                    setBidPlatformId(mBannerLoadName);

                    // The success notice carries the possibly corrected ecpm, not the raw revenue.
                    notifyRequestAdSuccess(ecpm);

                    reportUnionBidRequestSuccess(ecpm);

                    reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(ad, adzConfig, isBidding()), childPlacementId, mPid);
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    //Banner load Fail callback
                    log(" Banner onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage());

                    if (isLoadBack)
                        return;

                    isLoadBack = true;
                    notifyRequestAdFail("" + error.getCode());
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    //Banner show succeed callback
                    log(" Banner onAdDisplayed : ");

                    // The show flag is set first, so reportJhAdvPrice can report a ZMaticoo
                    // revenue that arrived before the display.
                    setSdkShowCallback(true);
                    reportJhAdvPrice();

                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    //Banner is closed callback
                    log(" Banner onAdHidden : ");

                    notifyCloseAd();
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    //Banner is clicked callback
                    log(" Banner onAdClicked : ");

                    notifyClickAd();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    //Banner is show failed callback
                    log(" Banner onAdDisplayFailed : ");

                    notifyShowAdError(error.getCode(), error.getMessage());
                }
            });

            bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    log("onAdRevenuePaid " + ad);
                    setSdkRevenueCallback(true);
                    maxRevenueAd = ad;
                    if (ad != null) {
                        // ZMaticoo revenue waits for the display. If the display has already
                        // happened it is reported here; otherwise onAdDisplayed reports it.
                        if (TextUtils.equals(ad.getNetworkName(), ZMaticooNetWorkName)) {
                            if (isSdkShowCallback()) {
                                reportJhAdvPrice();
                            }
                        } else {
                            log("缓存平台非Zmaticoo 直接上报价格新事件");
                            reportAdsRevenue(ad);
                        }
                    }
                }
            });

            // In portrait the height comes from the activity-wide adaptive size. In landscape it
            // assumes a 360 dp width, the same width showBannerView gives the view. The dp height
            // is converted to pixels for the layout params.
            int height;
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
            } else {
                height = MaxAdFormat.BANNER.getAdaptiveSize(360, ctx).getHeight();
            }
            mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, height);

            // Adaptive banners are requested so the served creative matches the computed height.
            bannerAdView.setExtraParameter("adaptive_banner", "true");

            //Amazon 聚合
            AmazonAdManager.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);

            reportChildBidRequest();
            reportUnionBidRequest();

            // Auto refresh is stopped before loading, so the banner changes only when the adapter
            // requests again.
            stopBannerRefresh();

            if (bannerAdView == null)
                return false;

            bannerAdView.loadAd();

            // Recorded only when a load was actually started.
            setRotaRequestTime();

            return true;
        }

        return false;
    }

    /**
     * The reference price is floorPrice when bidding and the configured price otherwise. Only
     * Facebook fills below it are raised to it, and the adapter's ecpm is changed as a side
     * effect.
     */
    private boolean isErrorMetaPrice() {
        double price;
        if (isBidding()) {
            price = floorPrice;
        } else {
            price = adPlatConfig.price;
        }
        if (ecpm < price && "Facebook".equalsIgnoreCase(mBannerLoadName)) {
            ecpm = price;
            return true;
        }
        return false;
    }

    private void stopBannerRefresh() {
        if (bannerAdView != null) {
            // The pause parameter is set before stopAutoRefresh is called.
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bannerAdView.stopAutoRefresh();
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // The bidding price is saved for the child placement before the view is shown.
            ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBannerView();
                }
            });
        }
    }

    private void showBannerView() {
        // The width follows the same orientation rule as the height computed in startRequestAd,
        // which keeps the adaptive size consistent.
        RelativeLayout.LayoutParams rlp;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            rlp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(ctx, 360.0F), mBannerHeight);
        }
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Only Google AdMob and Google Ad Manager fills get the extra bottom margin.
        if ("Google Admob".equalsIgnoreCase(mBannerLoadName) || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName))
            rlp.bottomMargin = AdPriceUtils.getAdmobBannerBottomMargin();

        // The view may have been destroyed between the request and the show.
        if (bannerAdView == null)
            return;
        addAdView(bannerAdView, rlp);

        // Show is notified only after the view has been added.
        notifyShowAd();
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Max C2S Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {
        // The view is removed from its parent before it is destroyed. The listener is cleared so
        // late callbacks do not notify a finished adapter.
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }

        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
            bannerAdView = null;
        }
    }

    /**
     * 设置竞价平台ID，用于竞价比价上报
     */
    private void setBidPlatformId(String platFlag) {
        // APPLOVIN_EXCHANGE and AppLovin are treated as MAX's own demand and enable canReportData.
        // Every other network is reported through its virtual-id config, and bidding is reported
        // only when that config has bidding == 1. The keys of an earlier fill are dropped first.
        extraReportParameter.clear();
        switch (platFlag) {
            /*** AppLovin主平台逻辑 ***/
            case "APPLOVIN_EXCHANGE":
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
                return;
            case "AppLovin":
                canReportData = true;
                return;
        }
        /*** 非AppLovin平台逻辑 ***/
        canReportData = false;
        // With no virtual-id config, no keys are added after the clear, so the map stays empty.
        if (mVirIds == null) {
            canReportBidding = false;
            return;
        }

        if (mVirIds.bidding == 1) {
            canReportBidding = true;
        } else {
            canReportBidding = false;
        }
        extraReportParameter.put("platformId", mVirIds.platformId);
        extraReportParameter.put("adzPlat", mVirIds.adzPlat);
        extraReportParameter.put("adIdVals", mVirIds.virId);
        extraReportParameter.put("isSubPlat", 3);//设置为是聚合平台
        extraReportParameter.put("pPlatId", adPlatConfig.platId);
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // Returns one of two fixed ids, chosen by isBidding.
        return isBidding() ? 871 : 805;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reportJhAdvPrice() {
        log("reportJhAdvPrice isSdkRevenueCallback " + isSdkRevenueCallback() + " isSdkShowCallback " + isSdkShowCallback() + " maxRevenueAd " + maxRevenueAd);
        // Clearing the revenue flag stops the same revenue from being reported again when both
        // callbacks pass through here. Only a ZMaticoo ad is reported from this path.
        if (isSdkRevenueCallback() && maxRevenueAd != null) {
            setSdkRevenueCallback(false);
            if (TextUtils.equals(maxRevenueAd.getNetworkName(), ZMaticooNetWorkName)) {
                reportAdsRevenue(maxRevenueAd);
            }
        }
    }

    private void reportAdsRevenue(MaxAd ad) {
        // The ecpm callback runs for every revenue, even when the filter below blocks the price
        // report.
        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
        String netWorkName = ad.getNetworkName();
        boolean canReport = AdPriceUtils.canReportPurchase(ad.getRevenue(), AdPriceUtils.getAdzPlatByName(netWorkName), adzConfig.priceFilterMap);
        boolean isMaxExchangeSDK = TextUtils.equals(netWorkName, "AppLovin") || TextUtils.equals(netWorkName, "APPLOVIN_EXCHANGE");
        int isFullFlag = 1;
        // A ZMaticoo revenue that arrives before the show callback is reported as zero.
        if (!isSdkShowCallback()) {
            if (TextUtils.equals(ZMaticooNetWorkName, netWorkName)) {
                //回调早的Zmaticoo 收益无效化处理
                isFullFlag = 0;
            }
        }

        // The child report pid is also the key used to look up the child creative id in
        // reportMaxValue.
        String reportPid = AdRevenueUtils.getReportPid(ad, adzConfig, isBidding());
        if (canReport && ad.getRevenue() > 0) {
            // Revenue is sent in millionths: 0.0025 becomes 2500 before formatting.
            String revenue = CommonUtils.format(ad.getRevenue() * 1000000);
            if (isFullFlag == 0) {
                revenue = "0";
            }
            // AppLovin's own demand reports through reportAdvPrice; other networks report against
            // the child pid under the MAX unit id.
            if (isMaxExchangeSDK) {
                reportAdvPrice(revenue, 1);
            } else {
                ReportManager.getInstance().reportPrice(reportPid, revenue, mPid);
            }

            reportUnionAdvPrice(revenue);
        }

        PurchaseReporter.PurchaseData purchase = new PurchaseReporter.PurchaseData(ad.getRevenue(), adPlatConfig.platId,
                adzConfig.adzCode, netWorkName);
        // 收益数据无效化处理
        purchase.setInvalidRevenue(!isSdkShowCallback());
        purchase.setPrecisionTypeStr(ad.getRevenuePrecision());
        // The purchase is marked reportable only when the price filter passes and the revenue was
        // not nulled as an early ZMaticoo callback.
        reportMaxValue(purchase, isMaxExchangeSDK, reportPid, canReport && isFullFlag != 0);
    }

    private void reportMaxValue(PurchaseReporter.PurchaseData purchase, boolean isMaxExchangeSDK, String reportPid, boolean isReport) {
        // The report is posted two seconds later on the main thread. creativeId is read when the
        // runnable runs, so an id set after the revenue callback is still included.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                purchase.setCreativeIdPrimary(creativeId);
                if (isMaxExchangeSDK) {
                    purchase.setCreativeId(creativeId);
                } else {
                    String childCreativeId = ReportManager.getInstance().getCreativeId(reportPid);
                    purchase.setCreativeId(childCreativeId);
                }
                PurchaseReporter.getInstance().reportMaxAppPurchase(purchase, isReport);
            }
        }, 2 * 1000);
    }
}
