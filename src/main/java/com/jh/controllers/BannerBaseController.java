package com.jh.controllers;

import android.os.Handler;
import android.os.Looper;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdapterBase;
import com.jh.utils.LogUtils;
import com.jh.utils.PlatIdUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 横幅广告位控制器基类：横幅的缓存池、请求池和正在展示的横幅。
 * The banner pools are the group controller's pools under the banner names, so its bid round sees
 * the banners loaded or in flight. The adapters' reports come to the hooks of GroupRequestController,
 * which the concrete banner controller overrides.
 */
public abstract class BannerBaseController extends GroupRequestController {
    /** The AppLovin MAX platform, whose backup ("max out") banners refresh themselves. */
    private static final int MAX_PLAT_ID = 760;

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /** Loaded banners by platform id. */
    protected ConcurrentHashMap<Integer, AdapterBase> cacheBannerAdapters = new ConcurrentHashMap<>();
    /** Banners with a request in flight by platform id. */
    protected ConcurrentHashMap<Integer, AdapterBase> requestBannerPlatIdAdapters = new ConcurrentHashMap<>();
    /** The banner on screen, or null. */
    protected volatile AdapterBase showBannerAdapter;
    /** True while a bidding banner's request is in flight. */
    protected volatile boolean isBidBannerRequesting;

    public BannerBaseController() {
        // The maps are shared, not copied, so the bid round sees banners loaded or in flight in
        // these pools.
        cacheAdapters = cacheBannerAdapters;
        requestPlatIdAdapters = requestBannerPlatIdAdapters;
    }

    /** Makes a banner adapter (root view first) through the group controller's factory. */
    protected AdapterBase newBannerAdapter(Class<?> adapterClass, AdPlatConfig platConfig) {
        if (adapterClass == null) {
            return null;
        }
        // Calls super so a subclass's newDAUAdapter, which calls this method, does not recurse.
        return super.newDAUAdapter(adapterClass, platConfig);
    }

    /** Every rotation ended with nothing loaded or in flight. */
    protected void checkBannerAllRequestFail() {
    }

    @Override
    protected void setRequestBid() {
        // The new round has put its bidders in the request pool, so the flag is recounted.
        super.setRequestBid();
        updateBidBannerRequesting();
    }

    /** Recounts the bidding banners in flight; when the last one is back, the rotations may restart. */
    protected void updateBidBannerRequesting() {
        boolean requesting = false;
        for (AdapterBase adapter : requestBannerPlatIdAdapters.values()) {
            // One bidding adapter in flight is enough to set the flag; waterfall banners in the
            // pool don't count.
            if (adapter.isBidding()) {
                requesting = true;
                break;
            }
        }
        isBidBannerRequesting = requesting;
    }

    /**
     * The loaded banner with the highest price (the lower priority value between equal prices).
     * Banners kept past their cache time are dropped from the pool.
     */
    protected AdapterBase getTryShowBestPriceCacheBanner() {
        AdapterBase best = null;
        Iterator<AdapterBase> iterator = cacheBannerAdapters.values().iterator();
        while (iterator.hasNext()) {
            AdapterBase adapter = iterator.next();
            // Expired banners are removed while iterating, which the ConcurrentHashMap iterator
            // allows.
            if (adapter.isReachMaxCacheTime()) {
                log("cache time over " + adapter.getAdPlatId());
                iterator.remove();
                continue;
            }
            // A higher price wins; equal prices go to the lower priority value. For example, 1.2
            // at priority 3 loses to 1.2 at priority 1. On a full tie the first one the map yields
            // is kept.
            if (best == null || adapter.getAdPrice() > best.getAdPrice()
                    || (adapter.getAdPrice() == best.getAdPrice() && adapter.getAdPriority() < best.getAdPriority())) {
                best = adapter;
            }
        }
        return best;
    }

    protected void setSelectBannerShowAdapter(AdapterBase adapter) {
        showBannerAdapter = adapter;
    }

    /** A backup platform of the zone that is AppLovin MAX: its banner refreshes itself. */
    protected boolean isMaxWfOutPlatId(AdPlatConfig platConfig) {
        // Only the real id has to be MAX. The backup match below compares configured ids, so a
        // derived MAX id counts only if it is listed under that same id.
        if (platConfig == null || config.outAdPlatDistribConfigs == null
                || PlatIdUtils.getRealPlatId(platConfig.platId) != MAX_PLAT_ID) {
            return false;
        }
        for (AdPlatConfig outConfig : config.outAdPlatDistribConfigs) {
            if (outConfig.platId == platConfig.platId) {
                return true;
            }
        }
        return false;
    }

    protected void reportRotaRequestAd() {
        log("rota request " + config.adzId);
    }

    protected void reportRotaRequestAdSuccess() {
        log("rota request success " + config.adzId);
    }

    protected void reportRotaRequestAdFail(long time) {
        log("rota request fail " + config.adzId + " at " + time);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug("BannerBaseController " + msg);
    }
}
