package com.jh.controllers;

import android.view.View;
import android.view.ViewGroup;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.BaseBannerAdapter;
import com.jh.utils.LogUtils;

/**
 * 横幅广告位的控制器：横幅显示在给定的根视图（游戏页里的横幅位置）里。
 * It hands the adapters' results to the waterfall rotations that asked for them: the inner
 * rotation's current platform, a backup MAX platform of the outer rotation, or the bid round. A
 * loaded banner goes to the cache and is shown at once when the zone is waiting for one.
 */
public class DAUBannerController extends DAUBannerWaterFallController {
    private final ViewGroup bannerRootView;
    /** The adapter the inner rotation is waiting for, or null. */
    private volatile AdapterBase wfRequestAdapter;

    public DAUBannerController(ViewGroup bannerRootView) {
        this.bannerRootView = bannerRootView;
    }

    @Override
    public AdapterBase newDAUAdapter(Class<?> adapterClass, AdPlatConfig config) {
        AdapterBase adapter = newBannerAdapter(adapterClass, config);
        // Backup MAX banners are left out, because their results go to the outer rotation.
        if (adapter != null && !isMaxWfOutPlatId(config)) {
            // The inner rotation makes a new adapter for each platform it asks.
            wfRequestAdapter = adapter;
        }
        return adapter;
    }

    @Override
    protected ViewGroup getAdRootView() {
        return bannerRootView;
    }

    @Override
    protected View getBannerRootView() {
        return bannerRootView;
    }

    /** The game wants the banner: the best loaded one shows now, else the first that loads. */
    public void show() {
        loadBanner();
        showCacheBanner();
    }

    @Override
    public void onAdLoaded(AdapterBase adapter) {
        log("onAdLoaded " + adapter.getAdPlatId());
        // The two-argument remove drops the entry only if it still maps to this adapter, so a
        // newer request for the same platform stays in flight.
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId(), adapter);
        // Replaces any loaded banner of the same platform.
        cacheBannerAdapters.put(adapter.getAdPlatId(), adapter);
        // Any load resets the count of rotations that failed.
        setAllRequestFailCount(0);
        // Compared by identity. It is cleared before notifying, so a later report from this
        // adapter does not answer the rotation twice.
        if (adapter == wfRequestAdapter) {
            wfRequestAdapter = null;
            notifyWFReqCallBack(true);
        } else if (isMaxWfOutPlatId(adapter.getAdPlatConfig())) {
            // Not the inner rotation's adapter but a backup MAX platform: the outer rotation
            // hears.
            notifyOutWFReqCallBack(true);
        } else {
            // Neither rotation asked for it, so it was a bidder and the bid flag is recounted.
            updateBidBannerRequesting();
        }
        // Runs for every kind of load, so a zone waiting for a banner shows one at once.
        checkNeedShowBanner();
    }

    @Override
    public void onAdFailedToLoad(AdapterBase adapter, String error) {
        log("onAdFailedToLoad " + adapter.getAdPlatId() + " " + error);
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId(), adapter);
        // Every failure is reported before it is routed.
        notifyReceiveAdFailed(error);
        if (adapter == wfRequestAdapter) {
            wfRequestAdapter = null;
            notifyWFReqCallBack(false);
        } else if (isMaxWfOutPlatId(adapter.getAdPlatConfig())) {
            notifyOutWFReqCallBack(false);
        } else {
            updateBidBannerRequesting();
            // Only a bidder's failure checks whether everything has failed; a rotation's failure
            // goes back to that rotation.
            checkBannerAllRequestFail();
        }
    }

    @Override
    public void onAdStarted(AdapterBase adapter) {
        // A backup MAX banner that refreshed itself on screen counts as a new show.
        if (adapter instanceof BaseBannerAdapter && ((BaseBannerAdapter) adapter).isAutoRefreshShow()) {
            onAutoRefreshBannerShown(adapter);
        }
    }

    @Override
    protected void notifyReceiveAdFailed(String errorMsg) {
        log("notifyReceiveAdFailed " + errorMsg);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug("DAUBannerController " + config.adzId + " " + msg);
    }
}
