package com.jh.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdapterBase;
import com.jh.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 开屏广告位的控制器：按优先级依次请求各平台，一次只请求一个，直到一个开屏展示。
 * A waterfall splash adapter shows itself as soon as it has loaded; a bidding one reports its price
 * with the ad and is shown here. As one platform is asked at a time, no two splashes show. A
 * platform that fails or times out hands over to the next. The zone ends, once, when the splash
 * shown closes or fails to show, or when every platform has failed.
 */
public class DAUSplashController extends GroupRequestController {
    /** Default time a platform has to load, in ms. */
    private static final int DEFAULT_REQUEST_OUT_TIME = 3000;

    public interface SplashEndListener {
        /** shown: a splash was on screen. */
        void onSplashEnd(boolean shown);
    }

    private final ViewGroup rootView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Platforms not yet asked, in order; each is removed as it is taken.
     */
    private final List<AdPlatConfig> waiting = new ArrayList<>();
    private SplashEndListener endListener;
    private AdapterBase currentAdapter;
    private boolean shown;
    /**
     * Once set, requests and adapter reports do nothing more, and the end listener is called once
     * only.
     */
    private boolean ended;

    /**
     * Tells the current adapter that its splash did not start within its show time.
     */
    private final Runnable showTimeOut = new Runnable() {
        @Override
        public void run() {
            if (currentAdapter != null) {
                currentAdapter.notifyShowTimeOut();
            }
        }
    };

    /** rootView: the launch screen's view the splash adapters are given. */
    public DAUSplashController(ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    protected ViewGroup getAdRootView() {
        return rootView;
    }

    /** Asks the platforms in priority order (list order between equal priorities). */
    public void load(SplashEndListener endListener) {
        this.endListener = endListener;
        // Cleared before refilling from the config.
        waiting.clear();
        waiting.addAll(config.adPlatDistribConfigs);
        // Lower priority values are asked first, and the sort is stable. For example, priorities
        // 2, 1, 2 ask the second platform, then the first, then the third.
        Collections.sort(waiting, new Comparator<AdPlatConfig>() {
            @Override
            public int compare(AdPlatConfig a, AdPlatConfig b) {
                return Integer.compare(a.priority, b.priority);
            }
        });
        requestNext();
    }

    private void requestNext() {
        while (!ended && !waiting.isEmpty()) {
            AdPlatConfig platConfig = waiting.remove(0);
            Class<?> adapterClass = getAdapterClass(platConfig.platId);
            AdapterBase adapter = adapterClass == null ? null : newDAUAdapter(adapterClass, platConfig);
            // A platform with no adapter in the build, or one that cannot be made, is skipped.
            if (adapter == null) {
                log("no adapter for " + platConfig.platId);
                continue;
            }
            // skipOutTime is in seconds, scaled to ms (2.5 gives 2500); 3000 ms is the default
            // passed to toIntOrDefault.
            adapter.setReqOutTime(CommonUtils.toIntOrDefault(config.skipOutTime * 1000.0, DEFAULT_REQUEST_OUT_TIME));
            // Set before handle because the adapter may report at once, and reports from any other
            // adapter are ignored.
            currentAdapter = adapter;
            // true means the request went out and the loop waits for a callback; false moves on to
            // the next platform at once.
            if (adapter.handle(0)) {
                return;
            }
            log("cannot ask " + platConfig.platId);
        }
        // Nothing is left to ask, so the zone ends.
        end();
    }

    @Override
    public void onAdLoaded(AdapterBase adapter) {
        // Late reports from a platform already passed over, or arriving after the end, are
        // dropped.
        if (adapter != currentAdapter || ended) {
            return;
        }
        log("loaded " + adapter.getAdPlatId());
        // The show watchdog: a splash that does not show in time ends the zone.
        adapter.addFullScreenView();
        // The watchdog starts at load; onAdStarted or end stops it.
        mHandler.postDelayed(showTimeOut, adapter.getShowOutTime());
        // A waterfall splash shows itself on load; only a bidder is told to show here.
        if (adapter.isBidding()) {
            adapter.startShowAd();
        }
    }

    @Override
    public void onAdFailedToLoad(AdapterBase adapter, String error) {
        if (adapter != currentAdapter || ended) {
            return;
        }
        log("failed " + adapter.getAdPlatId() + " " + error);
        requestNext();
    }

    @Override
    public void onAdStarted(AdapterBase adapter) {
        if (adapter == currentAdapter) {
            // Only a start of the current splash counts as shown and stops the watchdog.
            shown = true;
            mHandler.removeCallbacks(showTimeOut);
        }
    }

    /** Closed, or failed to show. */
    @Override
    public void onAdClosed(AdapterBase adapter) {
        if (adapter == currentAdapter) {
            end();
        }
    }

    private void end() {
        if (ended) {
            return;
        }
        ended = true;
        mHandler.removeCallbacks(showTimeOut);
        log("end, shown " + shown);
        if (endListener != null) {
            endListener.onSplashEnd(shown);
        }
    }

    private void log(String msg) {
        LogUtils.LogDByDebug("DAUSplashController " + config.adzId + " " + msg);
    }
}
