package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdapterListener;
import com.jh.adapters.AdListeners.VideoAdListener;
import com.jh.utils.LogUtils;
import com.jh.utils.PlatIdUtils;
import com.utils.AdsBidType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import standin.BidServerStandIn;

/**
 * 广告适配器基类：一个平台的一次请求、缓存和展示。
 * States: idle, started (queued by the controller), requesting (until the adapter reports success,
 * failure or the request timeout), loaded, showing, failed. What the adapter reports goes to the
 * listener given at construction, which is the zone's controller.
 */
public abstract class AdapterBase {
    /**
     * Only equality is tested on these states. The controller sets START through setStateStart,
     * never handle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_START = 1;
    private static final int STATE_REQUEST = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;
    private static final int STATE_SHOW = 5;

    /** Default time an ad has to report that it shows, in ms. */
    private static final int DEFAULT_SHOW_OUT_TIME = 4 * 1000;
    /** A loaded banner is not shown after this long, in ms. */
    private static final long MAX_CACHE_TIME = 30 * 60 * 1000;

    protected Context ctx;
    protected AdConfig2 adzConfig;
    protected AdPlatConfig adPlatConfig;
    /**
     * Main-looper handler, so the timeout and delayed-request runnables run on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean isTimeOut;
    protected boolean canReportData;
    protected boolean canReportBidding;
    protected double floorPrice;
    protected String creativeId = "";
    public int reLoadTime;

    private final AdapterListener listener;
    private AdPlatConfig newAdPlatConfig;
    /**
     * volatile, so a state written on one thread is seen by reads on another.
     */
    private volatile int state = STATE_IDLE;
    private boolean stopped;
    private boolean hasShown;
    private int reqOutTime;
    /**
     * Set by notifyBidPrice or notifyRequestAdSuccess(price). It stays 0 until one of them runs.
     */
    private double bidPrice;
    private double losePrice;
    private int losePlat;
    private double startRotaRequestTime;
    private long loadedTime;
    private long showBannerTime;
    private int numCount;
    private boolean needOnHiddenReLoad;
    private boolean sdkShowCallback;
    private boolean sdkRevenueCallback;
    /**
     * Computed once and cached. It does not change when a later config swaps adPlatConfig.
     */
    private AdsBidType biddingType;

    /**
     * Late runs are ignored, so only a request still in progress can time out. State becomes FAIL
     * before the hooks and the listener run, so a success arriving later is dropped.
     */
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_REQUEST) {
                return;
            }
            log("request time out");
            isTimeOut = true;
            state = STATE_FAIL;
            requestTimeOut();
            if (getBiddingType() == AdsBidType.C2S) {
                requestC2STimeOut();
            }
            listener.onAdFailedToLoad(AdapterBase.this, "request time out");
        }
    };

    /**
     * One shared Runnable, so removeCallbacks can replace a pending delayed request.
     */
    private final Runnable delayedRequest = new Runnable() {
        @Override
        public void run() {
            startRequest();
        }
    };

    /**
     * floorPrice is taken from this first config only. reSetConfig does not update it.
     */
    protected AdapterBase(Context ctx, AdConfig2 adzConfig, AdPlatConfig adPlatConfig, AdapterListener listener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.listener = listener;
        if (adPlatConfig != null) {
            this.floorPrice = adPlatConfig.price;
        }
    }

    // ---- what each adapter does ----

    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    public abstract boolean isLoaded();

    /**
     * Called on timeout, after state is already FAIL.
     */
    public void requestTimeOut() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected BidRequest preLoadBid() {
        return null;
    }

    protected boolean isPreLoadBid() {
        return false;
    }

    public void onBidResult(BidResult bidResult) {
    }

    /**
     * The bid round asks this bidder for its bid (preLoadBid): a request for the bid server, a bare
     * one for a client-side bid in flight, or null for no bid this round.
     */
    public BidRequest requestBid() {
        return preLoadBid();
    }

    /** A client-side bidder that bids before it loads; its price comes through notifyBidPrice. */
    public boolean isBidBeforeLoad() {
        return isPreLoadBid();
    }

    /**
     * The bid round's result. A winner learns the best losing price and platform (extra
     * "losePlat"), which the show reports with the bid price.
     */
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        log("receiveBidResult win " + isWin + " price " + winPrice + " reason " + reason);
        if (isWin) {
            losePrice = winPrice;
            Object plat = extra == null ? null : extra.get("losePlat");
            // losePlat falls back to 0 when extra is null or its value is not an Integer, for
            // example a Long.
            losePlat = plat instanceof Integer ? (Integer) plat : 0;
        }
    }

    public HashMap<String, Object> getExtraReportParameter() {
        return new HashMap<>();
    }

    public boolean canShowOrCacheLoad() {
        return true;
    }

    protected int getMediationType() {
        return 0;
    }

    public Integer getMaxExchangePlatId() {
        return null;
    }

    public double getSDKPrice() {
        return 0;
    }

    public boolean isCacheRequest() {
        return false;
    }

    protected String getAdNetworkName() {
        return "";
    }

    public void reportJhAdvPrice() {
        report("jhAdvPrice", "" + getAdPrice());
    }

    public void requestC2STimeOut() {
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    public boolean isCanReportWFUserValueGroup() {
        return true;
    }

    public int getShowOutTime() {
        return DEFAULT_SHOW_OUT_TIME;
    }

    public void stopAutoRefreshShow() {
    }

    public void startAutoRefreshShow() {
    }

    public void setStopBannerAutoRefresh(boolean stop) {
    }

    // ---- what the controllers call ----

    public int getAdPlatId() {
        // Throws NullPointerException if the adapter was built with a null adPlatConfig.
        return adPlatConfig.platId;
    }

    public AdPlatConfig getAdPlatConfig() {
        return adPlatConfig;
    }

    public AdPlatConfig getNewAdPlatConfig() {
        return newAdPlatConfig;
    }

    /** A new config for this zone and platform; its ids and price apply from the next request. */
    public void reSetConfig(AdConfig2 config, AdPlatConfig platConfig) {
        // adzConfig changes at once. The platform config waits in newAdPlatConfig until the next
        // startRequest, and clearing stopped lets requests resume.
        this.adzConfig = config;
        this.newAdPlatConfig = platConfig;
        this.stopped = false;
    }

    /**
     * In milliseconds. A value of 0 or less arms no request timeout.
     */
    public void setReqOutTime(int ms) {
        this.reqOutTime = ms;
    }

    /**
     * Starts a request now, or after delay ms. Returns false when it is not started: already
     * requesting or showing, or the adapter could not start (no ids, no activity, SDK refusing).
     */
    public boolean handle(int delay) {
        // Refuses here, so one adapter never runs two requests or reloads during a show.
        if (state == STATE_REQUEST || state == STATE_SHOW) {
            return false;
        }
        // Clears the stop set by stopLoad.
        stopped = false;
        // The delayed path returns true at once. Whether startRequest later starts is not seen by
        // this caller.
        if (delay > 0) {
            mHandler.removeCallbacks(delayedRequest);
            mHandler.postDelayed(delayedRequest, delay);
            return true;
        }
        return startRequest();
    }

    private boolean startRequest() {
        // Checked again because a delayed run can fire after stopLoad or after another request has
        // started.
        if (stopped || state == STATE_REQUEST || state == STATE_SHOW) {
            return false;
        }
        // Drops a stale timeout from an earlier request.
        mHandler.removeCallbacks(timeOutRunnable);
        // A config from reSetConfig takes effect here, between requests and never during one.
        if (newAdPlatConfig != null) {
            adPlatConfig = newAdPlatConfig;
        }
        isTimeOut = false;
        // Set before startRequestAd, so a success or failure reported synchronously from inside it
        // passes the STATE_REQUEST checks.
        state = STATE_REQUEST;
        setRotaRequestTime();
        // On refusal the listener is not called, and only the false return reports it.
        if (!startRequestAd()) {
            log("startRequestAd false");
            state = STATE_FAIL;
            return false;
        }
        reportRequest();
        // Armed only after a successful start. For example, setReqOutTime(8000) fails the request
        // after 8 s without an answer.
        if (reqOutTime > 0) {
            mHandler.postDelayed(timeOutRunnable, reqOutTime);
        }
        return true;
    }

    /** The platform left the config: no more requests until it comes back. */
    public void stopLoad() {
        // stopped blocks delayed runs, and removing both runnables keeps anything queued from
        // running after the stop.
        stopped = true;
        mHandler.removeCallbacks(timeOutRunnable);
        mHandler.removeCallbacks(delayedRequest);
        state = STATE_IDLE;
        // No listener callback follows a stop.
        onFinishClearCache();
    }

    public void reLoad(int delayMs) {
        log("reLoad after " + delayMs);
        handle(delayMs);
    }

    /** The show watchdog: an ad that has not shown by now failed to show. */
    public void notifyShowTimeOut() {
        // Only a show that is still pending and never reported by notifyShowAd counts as failed.
        if (state == STATE_SHOW && !hasShown) {
            notifyShowAdError(-1, "show time out");
        }
    }

    public boolean getStateSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean getStateRequest() {
        return state == STATE_REQUEST;
    }

    public boolean getStateStart() {
        return state == STATE_START;
    }

    public void setStateStart() {
        state = STATE_START;
    }

    /** Bidding adapters are worth their bid; waterfall ones their configured price. */
    public double getAdPrice() {
        if (isBidding()) {
            return bidPrice;
        }
        return getConfigAdPrice();
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    /** From the adapter's static ids: ADPLAT_C2S_ID and ADPLAT_S2S_ID mark bidding adapters. */
    public AdsBidType getBiddingType() {
        if (biddingType == null) {
            int realId = PlatIdUtils.getRealPlatId(adPlatConfig.platId);
            biddingType = AdsBidType.WTF;
            if (realId == staticId("ADPLAT_C2S_ID")) {
                biddingType = AdsBidType.C2S;
            } else if (realId == staticId("ADPLAT_S2S_ID")) {
                biddingType = AdsBidType.S2S;
            }
        }
        return biddingType;
    }

    /**
     * Reads a public int field of the concrete class by reflection. A missing field gives -1, so
     * the adapter stays WTF.
     */
    private int staticId(String name) {
        try {
            Field field = getClass().getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return -1;
        }
    }

    public boolean isBidding() {
        return getBiddingType() != AdsBidType.WTF;
    }

    /** The controller is about to show this ad. */
    public void addFullScreenView() {
        // Resets hasShown so the show watchdog can catch an ad that never reports showing.
        state = STATE_SHOW;
        hasShown = false;
    }

    public boolean isReachMaxCacheTime() {
        // Only a loaded ad ages. With a 30-minute limit, an ad loaded 31 minutes ago returns true.
        return state == STATE_SUCCESS && System.currentTimeMillis() - loadedTime > MAX_CACHE_TIME;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public long getShowBannerTime() {
        return showBannerTime;
    }

    /** This bidding banner had the highest price and is shown. */
    public void notifyBidPriceHigh() {
        // The adapter names itself winner at its own price. A null extra makes losePlat 0.
        receiveBidResult(true, getAdPrice(), "highest", null);
    }

    public void adsOnAdTimeOutShowNewEvent(int type) {
        report("timeOutShow", "" + type);
    }

    public void switchRootView(View rootView) {
    }

    // ---- helpers for the adapters ----

    protected void finish() {
        // Cancels the timeout but leaves the state unchanged.
        mHandler.removeCallbacks(timeOutRunnable);
        onFinishClearCache();
    }

    protected void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    protected double getLosePrice() {
        return losePrice;
    }

    protected int getLosePlat() {
        return losePlat;
    }

    protected double getConfigAdPrice() {
        // Prefers the pending config's price, so a price from reSetConfig counts before the next
        // request swaps it in.
        return newAdPlatConfig != null ? newAdPlatConfig.price : adPlatConfig.price;
    }

    /** Key of a zone kind, e.g. "INTERSTITAL_1": ads parked by one request serve the next of the same kind. */
    protected String getPlatAdzCodeAdzTypeKey() {
        return adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    protected String getNewEventAdzCode() {
        return adzConfig.adzCode;
    }

    /** A video adapter serving an interstitial zone. */
    protected boolean isIntToVideo() {
        return adzConfig.adzType == AdsManager.ADZ_TYPE_INTERSTITIAL && this instanceof BaseVideoAdapter;
    }

    protected void setStartRotaRequestTime(double time) {
        this.startRotaRequestTime = time;
    }

    protected double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    protected void setRotaRequestTime() {
        // Epoch milliseconds, stored as a double.
        setStartRotaRequestTime(System.currentTimeMillis());
    }

    protected void reportRequest() {
        report("request", "");
    }

    protected void reportRequestAd() {
        report("requestAd", getAdNetworkName());
    }

    protected void reportUnionRequest() {
        report("unionRequest", "");
    }

    protected void reportChildBidRequest() {
        report("childBidRequest", "");
    }

    protected void reportUnionBidRequest() {
        report("unionBidRequest", "");
    }

    protected void reportUnionBidRequestSuccess(double price) {
        report("unionBidRequestSuccess", "" + price);
    }

    protected void reportFilledValueEvent(String network, String pid, double revenue) {
        report("filledValue", network + " " + pid + " " + revenue);
    }

    protected void reportMaxBidPriceRequestSuccess(int successPlat, String pid, String unitId) {
        report("maxBidPriceRequestSuccess", successPlat + " " + pid + " " + unitId);
    }

    protected void reportAdvPrice(String price, int type) {
        report("advPrice", price + " " + type);
    }

    protected void reportUnionAdvPrice(String price) {
        report("unionAdvPrice", price);
    }

    protected void saveUserValueGroupPrice(double revenue) {
        report("userValueGroupPrice", "" + revenue);
    }

    /** Ask for a new load once the shown ad is hidden (single-use SDK ads). */
    protected void setNeedOnHiddenReLoad(boolean needOnHiddenReLoad) {
        this.needOnHiddenReLoad = needOnHiddenReLoad;
    }

    protected boolean isSdkShowCallback() {
        return sdkShowCallback;
    }

    protected void setSdkShowCallback(boolean sdkShowCallback) {
        this.sdkShowCallback = sdkShowCallback;
    }

    protected boolean isSdkRevenueCallback() {
        return sdkRevenueCallback;
    }

    protected void setSdkRevenueCallback(boolean sdkRevenueCallback) {
        this.sdkRevenueCallback = sdkRevenueCallback;
    }

    // ---- results, passed on to the listener ----

    protected void notifyRequestAdSuccess() {
        // Results that arrive after a timeout, a stop or a failure are dropped, so the listener
        // hears one result per request.
        if (state != STATE_REQUEST) {
            log("load success ignored, not requesting");
            return;
        }
        mHandler.removeCallbacks(timeOutRunnable);
        state = STATE_SUCCESS;
        // Start of the cache age checked by isReachMaxCacheTime.
        loadedTime = System.currentTimeMillis();
        log("load success price " + getAdPrice());
        listener.onAdLoaded(this);
    }

    protected void notifyRequestAdSuccess(double price) {
        // Stored before the state check, so the price is kept even when the success itself is
        // ignored.
        bidPrice = price;
        notifyRequestAdSuccess();
    }

    protected void notifyWFRequestAdSuccessWithTimeOut() {
        notifyRequestAdSuccess();
    }

    protected void notifyRequestAdFail(String error) {
        if (state != STATE_REQUEST) {
            log("load failure ignored, not requesting: " + error);
            return;
        }
        mHandler.removeCallbacks(timeOutRunnable);
        state = STATE_FAIL;
        log("load failed " + error);
        listener.onAdFailedToLoad(this, error);
    }

    protected void notifyShowAd() {
        // Satisfies notifyShowTimeOut. State stays SHOW until close or a show error.
        hasShown = true;
        // Wall-clock milliseconds. getShowBannerTime returns 0 before the first show.
        showBannerTime = System.currentTimeMillis();
        listener.onAdStarted(this);
    }

    protected void notifyClickAd() {
        listener.onAdClicked(this);
    }

    protected void notifyCloseAd() {
        // Reset before the listener runs, so the controller can request again from onAdClosed.
        state = STATE_IDLE;
        listener.onAdClosed(this);
        // Checked after the listener, so if onAdClosed already started a request, no second one is
        // made. Bidding adapters are never reloaded here.
        if (needOnHiddenReLoad && !isBidding() && state == STATE_IDLE) {
            handle(0);
        }
    }

    protected void notifyShowAdError(int code, String message) {
        // Only a pending show returns to IDLE. An error outside a show leaves state unchanged.
        if (state == STATE_SHOW) {
            state = STATE_IDLE;
        }
        log("show error " + code + " " + message);
        listener.onAdShowFailed(this, code, message);
    }

    /** A bid price (S2S answer or C2S bid) is known. */
    protected void notifyBidPrice(double price) {
        // No state check, so a bid price is accepted in any state.
        bidPrice = price;
        listener.onAdBidPrice(this);
    }

    /**
     * A win reports nurl and a loss reports lurl, with the same price and reason.
     */
    protected void notifyDisplayWinner(boolean isWin, String nurl, String lurl, double price, String reason) {
        report(isWin ? "bidWin" : "bidLoss", (isWin ? nurl : lurl) + " " + price + " " + reason);
        BidServerStandIn.notice(isWin ? nurl : lurl, price, reason);
    }

    // video
    void notifyVideoCompletedToListener() {
        // A listener that is not a VideoAdListener gets nothing.
        if (listener instanceof VideoAdListener) {
            ((VideoAdListener) listener).onVideoCompleted(this);
        }
    }

    void notifyVideoRewardedToListener(String rewardName) {
        if (listener instanceof VideoAdListener) {
            ((VideoAdListener) listener).onVideoRewarded(this, rewardName);
        }
    }

    /**
     * Reports go only to the debug log.
     */
    private void report(String event, String detail) {
        log("report " + event + " " + detail);
    }

    private void log(String msg) {
        // Guards against a null adPlatConfig, which the constructor allows.
        LogUtils.LogDByDebug("AdapterBase " + (adPlatConfig == null ? "" : adPlatConfig.platId) + " " + getClass().getSimpleName() + " " + msg);
    }
}
