/*
 * Loads and shows an AppLovin MAX adaptive banner as a platform adapter on top of
 * BaseBannerAdapter. startRequestAd builds one MaxAdView on first use, or reloads the existing
 * one, and wires its review, load and revenue listeners. Load callbacks split on isOutAdsPlat. The
 * inside path reports one result per adapter through isLoadBack. The outside path treats every
 * auto-refresh fill or failure as a new result and either keeps it or shows it at once.
 * startShowAd posts showBannerView to the UI thread, and revenue reporting waits on the display
 * flag and the revenue flag, which the two callbacks can set in either order.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.jh.utils.PurchaseReporter.PurchaseData;

import java.util.HashMap;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

/**
 * AppLovin MAX 横幅广告适配器
 */
public class AppLovinMaxBannerAdapter extends BaseBannerAdapter {
    /**
     * 广告平台ID
     */
    public final static int ADPLAT_ID = 760;

    /**
     * 平台 Id
     */
    private String mPid;


    /**
     * The single MAX view for this adapter: created by the first startRequestAd, reused by later
     * requests, and destroyed and nulled by onFinishClearCache outside of outside mode.
     */
    private MaxAdView bannerAdView;

    /**
     * Revenue of the latest fill as MAX reports it, possibly raised to the floor by
     * isErrorMetaPrice; getSDKPrice returns it.
     */
    private double ecpm = 0.0;
    /**
     * Network name of the latest fill; if MAX gives a null name, the previous name is kept.
     */
    private String mBannerLoadName = "";

    /**
     * Report pid derived from the fill's network and placement; startShowAd uses it to save the
     * bidding price.
     */
    private String childPlacementId;

    /**
     * Stays empty unless the fill price was corrected or was not positive, in which case it holds
     * the fill's network name; getAdNetworkName returns it.
     */
    private String adNetWorkName = "";

    /**
     * 是否已收到加载回调
     */
    private boolean isLoadBack;
    /**
     * Pixel height of the adaptive banner, used as the layout height in showBannerView.
     */
    private int mBannerHeight;

    /**
     * Ad from the last revenue callback, read by reportJhAdvPrice once the display callback has
     * also arrived.
     */
    private MaxAd maxRevenueAd = null;
    private String ZMaticooNetWorkName = "ZMaticoo";

    /**
     * Set after each show so the next outside-mode fill or failure reports a union request first;
     * reportMaxUnionRequest clears it. Volatile makes writes visible across threads.
     */
    private volatile boolean needReportMaxUnionRequest = false;

    /**
     * Extra keys attached to reports for an exchange fill; filled by setWFPlatformId and emptied
     * for a while on outside-mode load failures.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap();

    public AppLovinMaxBannerAdapter(ViewGroup viewgroup, Context context, AdConfig2 adzConfig,
                                  AdPlatConfig adPlatConfig, AdListenerCallback listener) {
        super(viewgroup, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter(){
        return extraReportParameter;
    }


    /**
     * Only the non-outside path loads for cache; in outside mode the view refreshes itself and
     * setOnOutBannerAdLoaded handles each fill.
     */
    @Override
    public boolean canShowOrCacheLoad() {
        return !isOutAdsPlat();
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public Integer getMaxExchangePlatId(){
        // Returns 871 when bidding and 805 otherwise; setWFPlatformId writes this as platformId
        // for exchange fills.
        return  isBidding() ? 871 : 805;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    /**
     * Raises ecpm to the floor (floorPrice when bidding, the configured price otherwise) only for
     * fills from the one network name checked case-insensitively here, and then returns true.
     * Example: floor 0.5 and ecpm 0.2 gives ecpm 0.5 and true. For any other network, or when ecpm
     * is at least the floor, nothing changes.
     */
    private boolean isErrorMetaPrice(){
        double price = isBidding() ? floorPrice : adPlatConfig.price;
        if(ecpm < price && "Facebook".equalsIgnoreCase(mBannerLoadName)){
            ecpm = price;
            return true;
        }
        return false;
    }


    @Override
    public void stopAutoRefreshShow() {
        if(bannerAdView != null) {
            // Calls super directly because this class's setStopBannerAutoRefresh(true) calls back
            // into this method. The extra parameter is set before stopAutoRefresh so that call
            // already sees it.
            super.setStopBannerAutoRefresh(true);
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bannerAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startAutoRefreshShow() {
        // Only outside mode restarts refresh; inside mode keeps it stopped, as set in
        // startRequestAd.
        if(bannerAdView != null && isOutAdsPlat()) {
            super.setStopBannerAutoRefresh(false);
            bannerAdView.startAutoRefresh();
        }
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
    public void startShowAd() {
        log(" startShowAd ");
        // The context is cast to Activity here and below, so a non-Activity context would fail the
        // cast.
        if (ctx == null || (((Activity) ctx).isFinishing())) {
            return;
        }

        // Saves the bidding price under the child pid found at load time, before the view is shown
        // on the UI thread.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());



        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        // Outside mode keeps the view alive for its own refresh cycle.
        if(isOutAdsPlat()){
            return;
        }
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }

        if (bannerAdView != null) {
            // Removing the listener before destroy keeps late callbacks away from this adapter;
            // nulling the field makes the next startRequestAd build a fresh view.
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
            bannerAdView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        String adIds = adPlatConfig.adIdVals;
        // Only the first comma-separated id is used. An empty adIdVals splits to one empty string,
        // so the isEmpty check below, not the length check, rejects it.
        String[] adIdVals = adIds.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        mPid = adIdVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || (((Activity) ctx).isFinishing())) {
            return false;
        }

        if(!ApplovinSdkManager.getInstance().InitAtRequest()){
            return false;
        }

        // When the SDK is not ready yet, this request fails but starts initialisation so that a
        // later request can load.
        if(!ApplovinSdkManager.getInstance().isInit()) {
            log(" no init no request ");
            ApplovinSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
            ApplovinSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }

        // A reused view only reloads; its listeners and its measured height from the first build
        // stay as they are.
        if(bannerAdView != null){
            reportMaxUnionRequest();
            setStartRotaRequestTime(System.currentTimeMillis());
            bannerAdView.loadAd();
            return true;
        }

        bannerAdView = new MaxAdView(mPid,(Activity) ctx);

        bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });


        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                log(" Banner onAdExpanded : ");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                log(" Banner onAdCollapsed : ");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                log(" Banner onAdLoaded : maxAd " + ad +" isOutAdsPlat "+isOutAdsPlat());
                // Outside mode treats every refresh fill as a new result; inside mode reports
                // success at most once.
                if(isOutAdsPlat()) {
                    setOnOutBannerAdLoaded(ad);
                } else {
                    setOnBannerAdLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" Banner onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage() + " isOutAdsPlat "+isOutAdsPlat());
                if (isOutAdsPlat()) {
                    // The failure is reported without the keys of an earlier exchange fill and
                    // with reporting forced on. Both are then restored so the ad still on screen
                    // keeps its report data.
                    HashMap<String, Object> extraReportParameterLoseTemp = new HashMap<>(getExtraReportParameter());
                    boolean canReportDataTemp = canReportData;
                    if(!extraReportParameterLoseTemp.isEmpty()){
                        canReportData = true;
                        extraReportParameter.clear();
                    }
                    if(needReportMaxUnionRequest){
                        reportMaxUnionRequest();
                    }
                    reportRequestAd();
                    notifyRequestAdFail(error.getCode()+"");
                    if(!extraReportParameterLoseTemp.isEmpty()){
                        canReportData = canReportDataTemp;
                        extraReportParameter.putAll(extraReportParameterLoseTemp);
                    }
                    setStartRotaRequestTime(System.currentTimeMillis());
                } else {
                    // isLoadBack is shared with setOnBannerAdLoaded, so once a success or failure
                    // has been reported, later failures on this path are ignored.
                    if (isLoadBack) {
                        return;
                    }
                    isLoadBack = true;
                    reportRequestAd();
                    notifyRequestAdFail(error.getCode()+"");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" Banner onAdDisplayed : ");
                // Sets the display flag, then reportJhAdvPrice reports only if the revenue
                // callback has already stored an ad.
                setSdkShowCallback(true);
                reportJhAdvPrice();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" Banner onAdHidden : ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" Banner onAdClicked : ");
                notifyClickAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(" Banner onAdDisplayFailed : ");
                notifyShowAdError(error.getCode(),error.getMessage());
            }
        });

        bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull final MaxAd ad) {
                log("onAdRevenuePaid " + ad);
                // Handled 2000 ms later on mHandler. For the network named by ZMaticooNetWorkName,
                // reporting waits for the display flag: if the display came first it reports now,
                // otherwise onAdDisplayed does. Other networks report at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSdkRevenueCallback(true);
                        maxRevenueAd = ad;
                        if (ad != null) {
                            if (TextUtils.equals(ad.getNetworkName(), ZMaticooNetWorkName)) {
                                if (isSdkShowCallback()) {
                                    reportJhAdvPrice();
                                }
                            } else {//非 ZMaticoo 直接上报价格
                                log("缓存平台非Zmaticoo 直接上报价格新事件");
                                reportAdsRevenue(ad);
                            }
                        }
                    }
                },2000);
            }
        });

        int adHeight;

        // Portrait measures the adaptive size for the activity's width; landscape uses a fixed 360
        // dp width, the same width showBannerView gives the view.
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adHeight = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
        } else {
            adHeight = MaxAdFormat.BANNER.getAdaptiveSize(360,ctx).getHeight();
        }

        // Converts the dp height to pixels; for example, 50 dp at density 2 gives 100 px.
        mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, adHeight);

        bannerAdView.setExtraParameter("adaptive_banner", "true");
        AmazonAdManager.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);



        // The union request and the rotation start time are recorded before the first loadAd.
        reportMaxUnionRequest();
        setStartRotaRequestTime(System.currentTimeMillis());

        // Inside mode stops auto-refresh before the first load, so one request yields one fill;
        // the override also calls stopAutoRefreshShow.
        if(!isOutAdsPlat()) {
            setStopBannerAutoRefresh(true);
        }


        if (bannerAdView == null) {
            return false;
        }
        bannerAdView.loadAd();
        return true;
    }

    @Override
    public void onPause() {
        // onPause and onResume only toggle visibility; the view stays attached.
        log("onPause");
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reportJhAdvPrice() {
        log("reportJhAdvPrice isSdkRevenueCallback " + isSdkRevenueCallback() + " isSdkShowCallback " + isSdkShowCallback() + " maxRevenueAd " + maxRevenueAd);
        MaxAd adTemp = maxRevenueAd;
        // Needs both the revenue flag and a stored ad. The flag is cleared before reporting so the
        // second caller, display or delayed revenue, does not report again.
        if (!isSdkRevenueCallback() || adTemp == null) {
            return;
        }
        setSdkRevenueCallback(false);
        // Only that one network reports here; the revenue runnable already reported all others.
        if (TextUtils.equals(adTemp.getNetworkName(), ZMaticooNetWorkName)) {
            reportAdsRevenue(adTemp);
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }


    private void reportAdsRevenue(MaxAd ad) {
        // Clearing the revenue flag stops reportJhAdvPrice from reporting this revenue a second
        // time.
        setSdkRevenueCallback(false);
        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
        boolean canReportByPlat = false;
        String from = ad.getNetworkName();
        // The price is reported only when the per-platform filter allows this revenue and the
        // revenue is positive.
        int platId = AdPriceUtils.getAdzPlatByName(from);
        canReportByPlat = AdPriceUtils.canReportPurchase(ad.getRevenue(), platId, adzConfig.priceFilterMap);
        boolean isCurrentPlat = false;
        if(TextUtils.equals(from, "AppLovin")
                || TextUtils.equals(from, "APPLOVIN_EXCHANGE")){
            isCurrentPlat = true;
        }
        boolean isRevenueCallback = true;
        // isRevenueCallback is false only for that one network when no display callback has
        // arrived yet; its price is then sent as "0".
        if (isSdkShowCallback() || !TextUtils.equals(ZMaticooNetWorkName, from)) {
            isRevenueCallback = true;
        } else {
            isRevenueCallback = false;
        }


        String pid = AdRevenueUtils.getReportPid(ad, adzConfig, isBidding());
        if(canReportByPlat && ad.getRevenue() > 0) {
            // Revenue is scaled by one million before formatting; for example, 0.0025 becomes
            // 2500.
            String price = CommonUtils.format(ad.getRevenue() * 1000000);
            if(!isRevenueCallback) {
                price = "0";
            }

            // AppLovin's own and exchange fills report as this platform; other networks report
            // under the pid from AdRevenueUtils.
            if(isCurrentPlat) {
                reportAdvPrice(price, 1);
            } else {
                ReportManager.getInstance().reportPrice(pid, price, mPid);
            }
            reportUnionAdvPrice(price);
        }

        // The purchase record is always sent, marked invalid when there was no display yet, and
        // fully counted only when both the filter and the revenue check pass.
        PurchaseData adPurchase = new PurchaseData(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, from);
        adPurchase.setInvalidRevenue(!isSdkShowCallback());
        adPurchase.setPrecisionTypeStr(ad.getRevenuePrecision());
        adPurchase.setCreativeIdPrimary(creativeId);
        if(isCurrentPlat) {
            adPurchase.setCreativeId(creativeId);
        } else {
            adPurchase.setCreativeId(ReportManager.getInstance().getCreativeId(pid));
        }
        PurchaseReporter.getInstance().reportMaxAppPurchase(adPurchase, canReportByPlat && isRevenueCallback);
        // Clearing the display flag makes the next refresh cycle start with no flags set.
        setSdkShowCallback(false);
    }

    /**
     * Only AppLovin's own fills are reported as this platform's request; other networks turn
     * reporting off. Exchange fills also carry the exchange platform id and the parent id; the
     * keys of an earlier fill are dropped first.
     */
    private void setWFPlatformId(String name){
        extraReportParameter.clear();
        switch (name){
            case "AppLovin":
                canReportData = true;
                reportRequestAd();
                break;
            case "APPLOVIN_EXCHANGE":
                canReportData = true;
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }

    }

    /**
     * Inside-mode success: ignored once isLoadBack is set. It resolves the network name, child pid
     * and ecpm, sets the report keys, then notifies success and reports the bid price.
     */
    private void setOnBannerAdLoaded(MaxAd maxAd){
        if (bannerAdView == null) {
            return;
        }
        if (isLoadBack) {
            return;
        }
        isLoadBack = true;
        if (maxAd.getNetworkName() != null) {
            mBannerLoadName = maxAd.getNetworkName();
        }
        log(" Banner Loaded name : " + mBannerLoadName + " pid " + maxAd.getNetworkPlacement());
        childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(mBannerLoadName,maxAd.getNetworkPlacement(),adzConfig,mPid,isBidding());
        ecpm = maxAd.getRevenue();
        adNetWorkName = "";
        // For example, a fill with revenue 0 is reported as a filled-value event, and its network
        // name becomes adNetWorkName.
        if(isErrorMetaPrice() || ecpm <= 0){
            reportFilledValueEvent(mBannerLoadName, childPlacementId, maxAd.getRevenue());
            adNetWorkName = mBannerLoadName;
        }

        // Must come after ecpm and the name are set, since it reports the request under the
        // platform derived from the name.
        setWFPlatformId(mBannerLoadName);

        notifyRequestAdSuccess();
        reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(maxAd, adzConfig, isBidding()), childPlacementId, mPid);

    }

    private void setOnOutBannerAdLoaded(MaxAd maxAd){
        // Reports the union request owed since the last show, so each refresh counts as a new
        // request.
        if(needReportMaxUnionRequest){
            reportMaxUnionRequest();
        }
        if (maxAd.getNetworkName() != null) {
            mBannerLoadName = maxAd.getNetworkName();
        }
        log(" Banner Loaded name : " + mBannerLoadName + " pid " + maxAd.getNetworkPlacement());
        childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(mBannerLoadName,maxAd.getNetworkPlacement(),adzConfig,mPid,isBidding());
        ecpm = maxAd.getRevenue();
        adNetWorkName = "";
        if(isErrorMetaPrice() || ecpm <= 0){
            reportFilledValueEvent(mBannerLoadName, childPlacementId, maxAd.getRevenue());
            adNetWorkName = mBannerLoadName;
        }

        setWFPlatformId(mBannerLoadName);

        reportMaxBidPriceRequestSuccess(AdPriceUtils.getMaxPriceSuccessPlat(maxAd, adzConfig, isBidding()),childPlacementId, mPid);

        // When refresh is stopped, the fill is kept as a fresh cached result with the reuse state
        // reset; otherwise it is reported as an auto-refresh success and shown at once.
        if(isStopBannerAutoRefresh()){
            setStopBannerAutoRefresh(true);
            resetReuseBannerBaseParameter();
            notifyRequestAdSuccess();
        } else {
            notifyAutoRefreshRequestAdSuccess();
            setAutoRefreshShow(true);
            startShowAd();
        }

        setStartRotaRequestTime(System.currentTimeMillis());
    }

    private void showBannerView() {
        // Portrait spans the parent's width; landscape uses 360 dp. Both use mBannerHeight and are
        // centred horizontally.
        RelativeLayout.LayoutParams bannerLayoutParams ;
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            bannerLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(ctx, 360), mBannerHeight);
        }
        //水平居中
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Only the two network names checked here get the extra bottom margin.
        if("Google Admob".equalsIgnoreCase(mBannerLoadName)
                || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName) ) {
            bannerLayoutParams.bottomMargin = AdPriceUtils.getAdmobBannerBottomMargin();
        }
        if (bannerAdView == null) {
            return;
        }
        notifyShowAd();
        addAdView(bannerAdView, bannerLayoutParams);
        setAutoRefreshShow(false);
        // Marks that the next outside-mode fill or failure must report a union request first.
        needReportMaxUnionRequest = true;
        bannerAdView.setVisibility(View.VISIBLE);
        startAutoRefreshShow();
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Max " + "Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }

    private void reportMaxUnionRequest(){
        // Clears the flag before reporting, so callers that check it report at most once per show.
        needReportMaxUnionRequest = false;
        reportUnionRequest();
    }

    @Override
    public void setStopBannerAutoRefresh(boolean stopBannerAutoRefresh) {
        log(" setStopBannerAutoRefresh " + stopBannerAutoRefresh+" bannerAdView "+bannerAdView);
        super.setStopBannerAutoRefresh(stopBannerAutoRefresh);
        if(stopBannerAutoRefresh){
            stopAutoRefreshShow();
        }
    }
}
