/*
 * Runs an AppLovin MAX app-open ad as a splash placement, in either waterfall or client-side
 * bidding mode. startRequestAd checks the activity and the placement id, and loadAd then creates a
 * fresh MaxAppOpenAd for each request. When the ad loads, the listener resolves the child
 * placement and virtual ids through BiddingReportHelper and keeps the revenue as ecpm. In bidding
 * mode it then reports the price and leaves showing to a later startShowAd call; in waterfall mode
 * it notifies success and shows at once. The revenue listener reports prices and, two seconds
 * later, purchase data. extraReportParameter collects the platform fields set while the ad loads.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.utils.CommonUtils;
import com.jh.report.ReportManager;
import com.jh.utils.LogUtils;
import com.jh.utils.BiddingReportHelper;
import com.jh.utils.PurchaseReporter;
import com.jh.utils.PurchaseReporter.PurchaseData;
import com.jh.utils.AdPriceUtils;

import java.util.HashMap;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners.SplashListener;

/**
 * Max 开屏广告
 */
public class MaxSplashAdapter extends BaseSplashAdapter {
    // 平台ID
    public final static int ADPLAT_ID = 760;
    public final static int ADPLAT_C2S_ID = 859;
    private final static String NETWORK_NAME = "AppLovin";
    /**
     * In revenue reporting, both this name and NETWORK_NAME count as the exchange.
     */
    private final static String NETWORK_NAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private static final String TAG = "------Max Splash ";
    /**
     * Replaced on every loadAd call, so isLoaded and startShowAd always refer to the most recent
     * request.
     */
    private MaxAppOpenAd mMaxAppOpenAd;
    private String mPid;
    /**
     * Set in onAdLoaded and used by startShowAd as the key for the saved bidding price; it stays
     * null until an ad loads.
     */
    private String childPlacementId;
    //虚拟id
    private VirtualIdConfig mVirIds = null;
    //bidding 数据上报相关的变量
    private double ecpm = 0;
    //扩展数据字段
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxSplashAdapter(ViewGroup viewGroup, Context context,
                            AdConfig2 splashConfig,
                            AdPlatConfig _adsConfig,
                            SplashListener splashListener) {
        super(viewGroup, context, splashConfig, _adsConfig, splashListener);

    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        // Any value that is not above zero is reported as 0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so this adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Only the first comma-separated value is used. For ",", split returns an empty array,
        // which the length check rejects; for "", it returns [""], which the isEmpty check
        // rejects.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");

        if (adIdVals.length < 1) {
            return false;
        }
        mPid = adIdVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // Clears the creative id of the previous ad so that a stale id is not reported for the new
        // one.
        setCreativeId("");
        if (isBidding()) {
            reportChildBidRequest();
        }
        loadAd();
        return true;
    }

    private void loadAd() {
        // getSDKPrice returns 0 until this load succeeds.
        ecpm = 0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);
        mMaxAppOpenAd.setListener(maxAdListener);
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // The creative id arrives through this review listener and is stored for the delayed
        // report in reportMaxValue.
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        mMaxAppOpenAd.loadAd();
    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // After a timeout, a late load is ignored: no success is notified and nothing is
            // shown.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            // A null network name becomes "", because the switch statements in setWFPlatformId and
            // setBidPlatformId would throw on a null String.
            String networkName = "";
            if (ad.getNetworkName() != null) {
                networkName = ad.getNetworkName();
            }

            log("mSplashLoadName: " + networkName);
            childPlacementId = BiddingReportHelper.getInstance().getMaxBiddingReportPid(networkName, ad.getNetworkPlacement(), adzConfig, mPid, isBidding());
            mVirIds = BiddingReportHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
            ecpm = ad.getRevenue();
            if (isBidding()) {
                setBidPlatformId(networkName);
                // In bidding mode only the price is reported here; the show waits for an outside
                // startShowAd call. In waterfall mode the ad is shown right after success is
                // notified.
                notifyPriceSuccess(ecpm);
            } else {
                setWFPlatformId(networkName);
                notifyRequestAdSuccess();
                startShowAd();
            }
        }

        @Override
        public void onAdLoadFailed(String uid, MaxError error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadFailed: errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            // In waterfall mode, the request is reported before the failure is notified; in
            // bidding mode it is not.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed: ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden: ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked: ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A display failure is followed by a close, so the listener always sees the splash
            // end.
            log("onAdLoadFailed: errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
            notifyCloseAd();
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid " + ad);
            if (ad != null) {
                String name = ad.getNetworkName();
                boolean isExchange = TextUtils.equals(name, NETWORK_NAME) || TextUtils.equals(name, NETWORK_NAME_EXCHANGE);
                // canReport applies the placement's price filter for the platform that matches the
                // network name.
                boolean canReport = AdPriceUtils.canReportPurchase(ad.getRevenue(), AdPriceUtils.getAdzPlatByName(name), adzConfig.priceFilterMap);
                String reportPid = AdRevenueUtils.getReportPid(ad, adzConfig, isBidding());
                if (canReport && ad.getRevenue() > 0) {
                    // Revenue is scaled by 1,000,000 before formatting; for example, 0.0025
                    // becomes 2500.
                    String price = CommonUtils.format(ad.getRevenue() * 1000000);
                    if (isExchange) {
                        // Exchange revenue goes through the adapter's own reportAdvPrice; other
                        // networks report through ReportManager under the resolved pid.
                        reportAdvPrice(price, 1);
                    } else {
                        ReportManager.getInstance().reportPrice(reportPid, price, mPid);
                    }
                }
                // Purchase data is built for every revenue event, even when canReport is false;
                // the flag is passed on to the reporter.
                PurchaseData purchaseData = new PurchaseData(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, name);
                purchaseData.setPrecisionTypeStr(ad.getRevenuePrecision());
                reportMaxValue(purchaseData, isExchange, reportPid, canReport);
            }
        }
    };

    private void reportMaxValue(PurchaseData purchaseData, boolean isExchange, String reportPid, boolean canReport) {
        // creativeId is read when the runnable runs two seconds later, not when revenue is paid,
        // so an id stored by onCreativeIdGenerated in the meantime is still picked up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                purchaseData.setCreativeIdPrimary(creativeId);
                if (isExchange) {
                    purchaseData.setCreativeId(creativeId);
                } else {
                    // This local variable shadows the field; for non-exchange networks the id
                    // comes from ReportManager, keyed by reportPid.
                    String creativeId = ReportManager.getInstance().getCreativeId(reportPid);
                    purchaseData.setCreativeId(creativeId);
                }
                PurchaseReporter.getInstance().reportMaxAppPurchase(purchaseData, canReport);
            }
        }, 2 * 1000);
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        // The bid price is saved under childPlacementId before the show is posted.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The readiness check is repeated on the UI thread; if the ad is not ready, showAd
                // is skipped.
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }

            }
        });


    }

    private void setWFPlatformId(String networkName) {
        // Only the two AppLovin names turn on data reporting in waterfall mode; any mediated
        // network turns it off.
        switch (networkName) {
            case NETWORK_NAME:
                canReportData = true;
                reportRequestAd();
                reportRequest();
                break;
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                // In waterfall mode the exchange is reported as platform 805, with the parent
                // platId attached; in bidding mode it is 871.
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                reportRequest();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    private void setBidPlatformId(String bidName) {
        switch (bidName) {
            case NETWORK_NAME_EXCHANGE:
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
                break;
            case NETWORK_NAME:
                canReportData = true;

                break;
            // Other networks rely on the virtual id config. If it is null, bidding reporting is
            // turned off and no extras are added. If it is present, bidding reporting is on only
            // when its bidding field equals 1, and its ids are copied into the extras either way.
            default:
                canReportData = false;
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
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
        }
    }

    private void log(String msg) {
        // Bidding mode uses a different log prefix, so the two modes can be told apart.
        if (isBidding()) {
            LogUtils.LogDByDebug(adPlatConfig.platId + "------Max C2S Splash " + msg);
        } else {
            LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
        }

    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

}
