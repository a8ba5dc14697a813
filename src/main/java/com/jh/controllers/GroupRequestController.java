package com.jh.controllers;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.BidRequest;
import com.jh.adapters.BidResult;
import com.jh.utils.LogUtils;
import com.jh.utils.PlatIdUtils;
import com.utils.AdsBidType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.BidServerStandIn;

/**
 * 一个广告位的控制器基类：按平台id造适配器，接收适配器的回调，管理竞价平台的请求。
 * The zone's config, its type name and the zone listener are set (setAdConfig) before init. Every
 * adapter it makes reports to it; it passes each report to its own hook (onAdLoaded ...,
 * overridden by the concrete controller) and then to the zone listener.
 */
public abstract class GroupRequestController {
    protected AdConfig2 config;
    /** Name of the ad type, e.g. "video"; part of keys stored per type. */
    protected String AdType;
    protected Context ctx;
    /** Loaded adapters by platform id. */
    protected Map<Integer, AdapterBase> cacheAdapters = new ConcurrentHashMap<>();
    /** Bidding adapters with a request in flight, by platform id. */
    protected Map<Integer, AdapterBase> requestPlatIdAdapters = new ConcurrentHashMap<>();

    /**
     * Every bidding adapter made here, keyed by configured platform id; these are the adapters a
     * bid round asks. A new adapter for the same id replaces the old entry.
     */
    private final Map<Integer, AdapterBase> bidAdapters = new ConcurrentHashMap<>();
    private AdListeners.AdapterListener zoneListener;

    /**
     * A single dispatcher given to every adapter, so every report reaches this controller.
     */
    private final AdapterEvents adapterEvents = new AdapterEvents();

    /** Hands every adapter report to the controller's hook, then to the zone listener. */
    private class AdapterEvents implements AdListeners.AdListenerCallback, AdListeners.InterstitialAdListener2,
            AdListeners.VideoAdListener, AdListeners.SplashListener {
        @Override
        public void onAdLoaded(AdapterBase adapter) {
            // The controller's hook runs first, so its pools are updated before the zone listener
            // hears.
            GroupRequestController.this.onAdLoaded(adapter);
            if (zoneListener != null) {
                zoneListener.onAdLoaded(adapter);
            }
        }

        @Override
        public void onAdFailedToLoad(AdapterBase adapter, String error) {
            GroupRequestController.this.onAdFailedToLoad(adapter, error);
            if (zoneListener != null) {
                zoneListener.onAdFailedToLoad(adapter, error);
            }
        }

        @Override
        public void onAdBidPrice(AdapterBase adapter) {
            GroupRequestController.this.onAdBidPrice(adapter);
            if (zoneListener != null) {
                zoneListener.onAdBidPrice(adapter);
            }
        }

        @Override
        public void onAdStarted(AdapterBase adapter) {
            GroupRequestController.this.onAdStarted(adapter);
            if (zoneListener != null) {
                zoneListener.onAdStarted(adapter);
            }
        }

        @Override
        public void onAdClicked(AdapterBase adapter) {
            // Clicks have no hook and go straight to the zone listener.
            if (zoneListener != null) {
                zoneListener.onAdClicked(adapter);
            }
        }

        @Override
        public void onAdClosed(AdapterBase adapter) {
            GroupRequestController.this.onAdClosed(adapter);
            if (zoneListener != null) {
                zoneListener.onAdClosed(adapter);
            }
        }

        @Override
        public void onAdShowFailed(AdapterBase adapter, int code, String message) {
            // A show failure runs the onAdClosed hook, so the controller ends the show the same
            // way in both cases; the zone listener still hears it as a show failure.
            GroupRequestController.this.onAdClosed(adapter);
            if (zoneListener != null) {
                zoneListener.onAdShowFailed(adapter, code, message);
            }
        }

        @Override
        public void onVideoCompleted(AdapterBase adapter) {
            // Only a zone listener that is also a VideoAdListener hears completions and rewards;
            // other listeners never get them.
            if (zoneListener instanceof AdListeners.VideoAdListener) {
                ((AdListeners.VideoAdListener) zoneListener).onVideoCompleted(adapter);
            }
        }

        @Override
        public void onVideoRewarded(AdapterBase adapter, String rewardName) {
            if (zoneListener instanceof AdListeners.VideoAdListener) {
                ((AdListeners.VideoAdListener) zoneListener).onVideoRewarded(adapter, rewardName);
            }
        }
    }

    /** Sets the zone this controller serves; called before init. */
    public void setAdConfig(AdConfig2 config, String adType, AdListeners.AdapterListener zoneListener) {
        this.config = config;
        this.AdType = adType;
        this.zoneListener = zoneListener;
    }

    public void init(Context context) {
        this.ctx = context;
    }

    public void reSetConfig(AdConfig2 adConfig) {
        this.config = adConfig;
    }

    public void reportPlatformRequest() {
        LogUtils.LogDByDebug("GroupRequestController-" + AdType + " platform request " + config);
    }

    // Hooks for the adapters' reports, overridden by the concrete controller.
    public void onAdLoaded(AdapterBase adapter) {
    }

    public void onAdFailedToLoad(AdapterBase adapter, String error) {
    }

    /** A bidder's price arrived: by default it loads now (notifyBidAdapterLoad). */
    public void onAdBidPrice(AdapterBase adapter) {
        notifyBidAdapterLoad(adapter);
    }

    public void onAdStarted(AdapterBase adapter) {
    }

    public void onAdClosed(AdapterBase adapter) {
    }

    /**
     * Resolves by this zone's type; returns null when no adapter in the build serves the platform.
     */
    protected Class<?> getAdapterClass(int platId) {
        return AdapterRegistry.getAdapterClass(config.adzType, platId);
    }

    /** Root view for banner and splash adapters. */
    protected ViewGroup getAdRootView() {
        return null;
    }

    /**
     * Makes the adapter through its public constructor: (Context, zone config, platform config,
     * listener), with the root view first for banner and splash adapters.
     */
    protected AdapterBase newDAUAdapter(Class<?> adapterClass, AdPlatConfig platConfig) {
        return makeAdapter(adapterClass, platConfig);
    }

    private AdapterBase makeAdapter(Class<?> adapterClass, AdPlatConfig platConfig) {
        AdapterBase adapter = null;
        try {
            // Only public constructors are listed. The first that matches wins: four parameters
            // starting with Context, or five starting with ViewGroup. The later parameter types
            // are not checked here.
            for (Constructor<?> constructor : adapterClass.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 4 && types[0] == Context.class) {
                    adapter = (AdapterBase) constructor.newInstance(ctx, config, platConfig, adapterEvents);
                    break;
                }
                if (types.length == 5 && types[0] == ViewGroup.class) {
                    // Banner and splash adapters get getAdRootView(), which is null unless a
                    // subclass overrides it.
                    adapter = (AdapterBase) constructor.newInstance(getAdRootView(), ctx, config, platConfig, adapterEvents);
                    break;
                }
            }
        } catch (ReflectiveOperationException e) {
            LogUtils.LogDByDebug("GroupRequestController-" + AdType + " cannot make " + adapterClass.getName() + ": " + e);
            return null;
        }
        // If no constructor matches, null is returned without a log. Only bidding adapters are
        // tracked.
        if (adapter != null && adapter.isBidding()) {
            bidAdapters.put(platConfig.platId, adapter);
        }
        return adapter;
    }

    /**
     * Keeps the bidding adapters of platforms still in the config. A server-side bidder loads only
     * with a bid, so the bid round makes it when the zone's controller has not (banner zones make
     * their adapters for each waterfall request).
     */
    protected void setBidConfig() {
        Map<Integer, Boolean> configured = new HashMap<>();
        // A null config or platform list counts as nothing configured, so every tracked bidder is
        // dropped below.
        if (config != null && config.adPlatDistribConfigs != null) {
            for (AdPlatConfig platConfig : config.adPlatDistribConfigs) {
                configured.put(platConfig.platId, Boolean.TRUE);
                if (!bidAdapters.containsKey(platConfig.platId) && isServerBidPlat(platConfig)) {
                    // isServerBidPlat has already required a class, so the class here is not null.
                    AdapterBase adapter = makeAdapter(getAdapterClass(platConfig.platId), platConfig);
                    if (adapter != null) {
                        // Seconds to ms by truncating cast: 2.5 gives 2500, 0.0015 gives 1.
                        adapter.setReqOutTime((int) (config.skipOutTime * 1000));
                    }
                }
            }
        }
        // Removing during keySet iteration is allowed on a ConcurrentHashMap. A dropped platform's
        // in-flight entry goes too.
        for (Integer platId : bidAdapters.keySet()) {
            if (!configured.containsKey(platId)) {
                bidAdapters.remove(platId);
                requestPlatIdAdapters.remove(platId);
            }
        }
    }

    /** A platform whose adapter bids server-side (its ADPLAT_S2S_ID). */
    protected boolean isServerBidPlat(AdPlatConfig platConfig) {
        Class<?> adapterClass = getAdapterClass(platConfig.platId);
        try {
            // Compared with the real id, so a derived id of the platform still counts.
            return adapterClass != null
                    && adapterClass.getField("ADPLAT_S2S_ID").getInt(null) == PlatIdUtils.getRealPlatId(platConfig.platId);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * A bid round: every bidding adapter that is neither loaded, requesting nor showing asks its
     * network. A client-side bid loads at once and reports its price with the ad; one that bids
     * first (isPreLoadBid) and a server-side one load when their price comes (notifyBidAdapterLoad).
     */
    protected void setRequestBid() {
        for (AdapterBase adapter : bidAdapters.values()) {
            int platId = adapter.getAdPlatId();
            // Skipped if already in flight, loaded, or busy by its own report, so no adapter is
            // asked twice at once.
            if (requestPlatIdAdapters.containsKey(platId) || cacheAdapters.containsKey(platId)
                    || adapter.getStateRequest() || adapter.isRequestingC2SInstanceAds()) {
                continue;
            }
            // Put in the pool before asking because the adapter may report at once. It is removed
            // again if the request does not go out.
            requestPlatIdAdapters.put(platId, adapter);
            // A client-side bidder that does not bid first loads now and reports its price with
            // the ad.
            if (adapter.getBiddingType() == AdsBidType.C2S && !adapter.isBidBeforeLoad()) {
                if (!adapter.handle(0)) {
                    requestPlatIdAdapters.remove(platId);
                }
            } else {
                requestBid(adapter);
            }
        }
    }

    /**
     * The adapter's bid: a client-side one bidding first reports its price itself; a server-side
     * one's request goes to the ad bid server, whose answer (payload and price) the adapter takes
     * in onBidResult. No request or no bid ends this platform's round.
     */
    private void requestBid(final AdapterBase adapter) {
        final int platId = adapter.getAdPlatId();
        BidRequest request = adapter.requestBid();
        if (request == null) {
            LogUtils.LogDByDebug("GroupRequestController-" + AdType + " no bid request from " + platId);
            // Removed so the next round asks this platform again.
            requestPlatIdAdapters.remove(platId);
            return;
        }
        if (adapter.getBiddingType() == AdsBidType.C2S) {
            // A client-side bidder reports its price itself, which leads to onAdBidPrice.
            return;
        }
        BidServerStandIn.bid(request, new BidServerStandIn.BidCallback() {
            @Override
            public void onBidResult(BidResult result) {
                // null means the server made no bid.
                if (result == null) {
                    LogUtils.LogDByDebug("GroupRequestController-" + AdType + " no bid for " + platId);
                    requestPlatIdAdapters.remove(platId);
                    return;
                }
                adapter.onBidResult(result);
            }
        });
    }

    /**
     * The ad shown at winPrice won. Other loaded bidders hear they lost; the winner hears the best
     * losing price.
     */
    protected void notifyBidResult(double winPrice) {
        AdapterBase winner = null;
        double losePrice = 0;
        int losePlat = 0;
        for (AdapterBase adapter : bidAdapters.values()) {
            // The winner is the first tracked bidder priced exactly at winPrice (compared as
            // double ==) that is not in the cache.
            if (winner == null && adapter.getAdPrice() == winPrice && !cacheAdapters.containsValue(adapter)) {
                winner = adapter;
            } else if (cacheAdapters.containsValue(adapter)) {
                // The winner is told the highest losing price and its platform. For example,
                // losers at 1.5 and 2.0 give 2.0; with no loser it gets 0 and platform 0.
                if (adapter.getAdPrice() > losePrice) {
                    losePrice = adapter.getAdPrice();
                    losePlat = adapter.getAdPlatId();
                }
                // Every loaded bidder is told it lost, even one priced at winPrice.
                adapter.receiveBidResult(false, winPrice, "lower price", null);
            }
        }
        if (winner != null) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("losePlat", losePlat);
            winner.receiveBidResult(true, losePrice, "highest price", extra);
        }
    }

    /** The shown ad closed: the bid round is over and a new one starts. */
    protected void closeBid() {
        // Clears every in-flight entry, banners' included where the pools are shared, so the new
        // round asks every bidder that is not loaded or busy.
        requestPlatIdAdapters.clear();
        setRequestBid();
    }

    /** A bidder's price arrived: it loads its ad now. */
    protected void notifyBidAdapterLoad(AdapterBase adapter) {
        // Put in the pool before handle in case the adapter reports at once. It is removed if the
        // load does not go out.
        requestPlatIdAdapters.put(adapter.getAdPlatId(), adapter);
        if (!adapter.handle(0)) {
            requestPlatIdAdapters.remove(adapter.getAdPlatId());
        }
    }
}
