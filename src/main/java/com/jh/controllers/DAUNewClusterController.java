/*
 * Runs a price-ladder exploration over the configured ad platform adapters, then shows the best
 * cached ad. Configuration is turned into adapters held by platform id and, for exploration, in a
 * map sorted by price. A timer callback starts the first round from a persisted price;
 * exploratoryRequest, keepExplore and exploreOnRequestComplete then climb or descend that ladder
 * as load callbacks arrive. requestAdapters, mReqType and the conservative and radical bounds are
 * the shared state that links one round to the next. show picks the highest-priced cached adapter,
 * and the close, load and fail callbacks feed prices and retries back into exploration.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.CommonUtils;
import com.common.common.utils.SharedStoreHolder;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.utils.LogUtils;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import com.jh.adapters.AdConfigs.AdConfig2;

/**
 * 新的逻辑 DAU
 */
public class DAUNewClusterController extends GroupRequestController {
    private static final String TAG = "DAUNewClusterController";
    /**
     * Suffix joined to AdType to form the preferences key, so each ad type persists its own
     * exploration price.
     */
    private static final String EXPLORATORY_PRICE_NAME = "678_exploratory_price";
    //探价先请求
    private static final int REQUEST_EXPLORE_UP = 1;
    //向上继续请求
    private static final int REQUEST_KEEP_UP = 2;
    //向下继续请求
    private static final int REQUEST_KEEP_DOWN = 3;
    //第一次探价
    private static final int EXPLORE_TIME_FIRST = 1;
    //向上探价
    private static final int EXPLORE_TIME_UP = 2;
    //向下探价
    private static final int EXPLORE_TIME_DOWN = 3;

    /**
     * Main-looper handler that runs the show timeout, the 3 s group stagger and the 7 s
     * default-price fallback on the UI thread.
     */
    public Handler mHandler;
    //所有广告适配器
    HashMap<Integer, AdapterBase> platAdapters = new HashMap<Integer, AdapterBase>();
    //当前请求的适配器
    Map<Integer, AdapterBase> requestAdapters = new ConcurrentHashMap<>();
    //排序好的广告适配器
    TreeMap<Double, AdapterBase> priceSortedAdapters = new TreeMap<Double, AdapterBase>();

    /**
     * Price of the platform whose config has initBidGroup == 1; if several have it, the last one
     * created wins. Used only when no exploration has started 7 s after the timer fires.
     */
    private double mDefaultPrice;
    /**
     * Highest price seen so far, persisted through saveExploratoryPrice and reloaded in initAd;
     * each first-round exploration starts at the ladder step at or below it.
     */
    private double mExploratoryPrice;
    /**
     * Lower and upper ends of the explored price window; downward steps move mConservativePrice
     * and upward steps move mRadicalPrice.
     */
    private double mConservativePrice;
    private double mRadicalPrice;
    AdapterBase showingAdapter;//正在展示的适配器
    int outTime;//超时时间
    int defaultShowOutTime = 4 * 1000;
    //备用平台广告适配器
    HashMap<Integer, AdapterBase> outPlatAdapters = new HashMap<Integer, AdapterBase>();
    //广告缓存最大个数
    private int mMaxCache = 999;
    //是否已开始请求广告
    private boolean isRequestAds;
    //是否已开始按探价价格请求
    private boolean isCacheExploratoryPrice;
    //探价请求个数
    private int mExploreCount = 2;
    //为1时向下探价结束后才请求备用平台 -1 表示未初始化
    private int mRelaunchReq = -1;

    /**
     * Stagger runnable of the latest first round; a new one is built on every EXPLORE_TIME_FIRST
     * call.
     */
    private GroupLoadRunnable mGroupLoadRunnable;
    /**
     * Tells exploreOnRequestComplete which way to go next; 0 means no follow-up, so the round
     * ends.
     */
    private int mReqType;
    /**
     * Cached ads from exploration platforms only (see isExplorePlat), kept in step with mMaxCache
     * by countCache.
     */
    private int mExploreCacheCount;

    /**
     * Posted when an ad starts showing. If it runs while that adapter is still marked as showing,
     * the adapter gets a show timeout and the controller stops treating it as showing.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (showingAdapter != null) {
                int adPlatId = showingAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + adPlatId);
                showingAdapter.notifyShowTimeOut();
                showingAdapter = null;
            }
        }
    };

    /**
     * Callbacks from show: success fires before the adapter's view is added, and failure fires
     * once no cached ad is left.
     */
    public interface ShowListener {
        void onAdSuccessShow();

        void onAdFailedToShow(String message);
    }

    /**
     * Superclass init runs first, because initAd reads config and AdType.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    private void initAd(Context context) {
        // skipOutTime is in seconds. Any result under 30 s is replaced by 60 s: 10 s gives 60000
        // ms and 45 s stays 45000 ms.
        outTime = (int) (config.skipOutTime * 1000.0);
        if (outTime < 30000) {
            outTime = 30000 * 2;
        }
        mHandler = new Handler(Looper.getMainLooper());
        // A missing or unparsable stored value becomes 0.0. With 0, the timer callback starts no
        // exploration and mRelaunchReq is set to 0.
        String exploratoryPriceStr = SharedStoreHolder.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0");
        mExploratoryPrice = CommonUtils.parseDouble(exploratoryPriceStr, 0.0);
    }

    //启动请求
    public void load() {
        // Set before the config is read, so isRequestAds reports true even if nothing is loaded
        // yet.
        isRequestAds = true;
        setRequestAdAdapter();//初始所有配置
        requestAdapters();
    }

    public void requestAdapters() {
        // Registered under this controller's toString(). All first-time requests happen in
        // taskTimeDown, not in load itself.
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeDownCallback() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down : " + mExploratoryPrice);
                // Exploration starts here only when a price has been stored. Otherwise it waits
                // for the 7 s default-price fallback, or for a qualifying ensure ad to load in
                // onAdLoaded.
                if (mExploratoryPrice > 0) {
                    isCacheExploratoryPrice = true;
                    requestAdaptersByPrice(EXPLORE_TIME_FIRST, mExploratoryPrice);
                }

                // With mRelaunchReq == 1, backup platforms wait until downward exploration reaches
                // the bottom of the ladder (see keepExplore).
                if (mRelaunchReq != 1) {
                    requestAdaptersOutPlat();
                }
                startDefaultExplore();
                setRequestBid();
            }
        });
    }

    //开始额外获取能拿到的最大价格
    private void startDefaultExplore() {
        // Skipped if exploration already began or no config set a default price. The flag is
        // checked again inside the runnable, because a load or close callback may start
        // exploration first.
        if (!isCacheExploratoryPrice && mHandler != null && mDefaultPrice > 0) {
            //若7s未开始探价 使用默认价格开始探价
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //说明上面没有返回
                    if (!isCacheExploratoryPrice) {
                        log(" 7s 未返回开始用默认价格请求 ");
                        isCacheExploratoryPrice = true;
                        // Only raises the stored price. Example: stored 0 and default 2.0 saves
                        // 2.0, and exploration starts from 2.0.
                        if (mDefaultPrice > mExploratoryPrice) {
                            saveExploratoryPrice(mDefaultPrice);
                        }
                        requestAdaptersByPrice(EXPLORE_TIME_FIRST, mExploratoryPrice);
                    }
                }
            }, 7000L);
        }
    }

    //检查是否都请求完成了
    public void checkRequestComplete() {
        // Called from the load and fail callbacks only when the adapter belongs to the current
        // round.
        exploreOnRequestComplete();
    }

    //设置标准config 并且初始所有adapter
    private void setRequestAdAdapter() {
        List<AdPlatConfig> newPlatsList = new ArrayList<>();
        if (config != null) {
            // Works on a copy of the config list, so later changes to the config list do not alter
            // this pass.
            newPlatsList = Collections.synchronizedList(new ArrayList<AdPlatConfig>(config.adPlatDistribConfigs));
            getCustomParams();
        }

        // Stale adapters are stopped and dropped before new ones are added, so the price sort in
        // addNewPlatAdapter sees only current platforms.
        stopOldPlatAdapter(newPlatsList);

        addNewPlatAdapter(newPlatsList);

        addOutPlatAdapter();

        setBidConfig();
    }

    //获取自定义参数
    private void getCustomParams() {
        // Unparsable or non-positive cache_number becomes 999, so the cap is in effect unlimited.
        mMaxCache = CommonUtils.parseInt(config.customParams.get("cache_number"), 999);
        if (mMaxCache <= 0) {
            mMaxCache = 999;
        }
        Object loadGroupNum = config.customParams.get("load_group_num");
        if (null != loadGroupNum) {
            // Only whether load_group_num is present matters; its value is never read. Present
            // means a single platform per first round, absent means two.
            mExploreCount = 1;
        } else {
            mExploreCount = 2;
        }

        // Decided once, on the first config pass, and not changed by later reSetConfig calls. It
        // becomes 1 only if a price was already stored and the RelaunchReq key is present.
        if (mRelaunchReq == -1) {
            if (mExploratoryPrice > 0) {
                Object RelaunchReq = config.customParams.get("RelaunchReq");
                mRelaunchReq = RelaunchReq == null ? 0 : 1;
            } else {
                mRelaunchReq = 0;
            }

        }

        log(" cache_number " + mMaxCache + " load_group_num " + mExploreCount + " RelaunchReq " + mRelaunchReq);
    }

    //停用不存在新配置的平台适配器
    private void stopOldPlatAdapter(List<AdPlatConfig> newPlatsList) {
        // Removal goes through the iterator, because removing from platAdapters inside this loop
        // otherwise throws ConcurrentModificationException.
        Iterator<Map.Entry<Integer, AdapterBase>> platAdaIterator = platAdapters.entrySet().iterator();
        while (platAdaIterator.hasNext()) {
            Map.Entry<Integer, AdapterBase> nextEntry = platAdaIterator.next();
            int nextPlatId = nextEntry.getKey();
            boolean exists = false;
            for (int j = 0; j < newPlatsList.size(); j++) {
                AdPlatConfig adzConfig = newPlatsList.get(j);
                if (nextPlatId == adzConfig.platId) {
                    exists = true;
                    break;
                }
            }
            //新配置不存在历史配置将历史配置停挂
            if (!exists) {
                AdapterBase oldAdapter = nextEntry.getValue();
                oldAdapter.stopLoad();
                platAdaIterator.remove();
            }
        }
    }

    //添加新加平台适配器
    private void addNewPlatAdapter(List<AdPlatConfig> newPlatsList) {
        for (int i = 0; i < newPlatsList.size(); i++) {
            AdPlatConfig adzConfig = newPlatsList.get(i);
            Class newAdapterClass = getAdapterClass(adzConfig.platId);
            if (newAdapterClass == null) {
                log("addNewPlatAdapter 无此适配器 : " + adzConfig.platId);
            } else {
                //更新平台适配器配置
                if (platAdapters.containsKey(adzConfig.platId)) {
                    AdapterBase adapterBase = platAdapters.get(adzConfig.platId);
                    // Existing adapters are reconfigured in place rather than recreated, so their
                    // load state and cached ad carry over.
                    adapterBase.reSetConfig(config, adzConfig);
                    platAdapters.put(adzConfig.platId, adapterBase);
                } else {
                    AdapterBase newAdapter = newDAUAdapter(newAdapterClass, adzConfig);
                    if (newAdapter != null) {
                        newAdapter.setReqOutTime(outTime);
                        // New adapters get the request timeout computed in initAd; reconfigured
                        // ones keep the one they already have.
                        if (adzConfig.initBidGroup == 1) {
                            this.mDefaultPrice = adzConfig.price;
                            log(" 默认的探价价格 " + mDefaultPrice);
                        }
                        platAdapters.put(adzConfig.platId, newAdapter);
                    }
                }

            }
        }

        // The price index is rebuilt after every config pass, so priceSortedAdapters holds exactly
        // the adapters in platAdapters.
        sortAdaptersByPrice(platAdapters);
    }

    private void sortAdaptersByPrice(HashMap<Integer, AdapterBase> platAdapters) {
        priceSortedAdapters.clear();
        for (AdapterBase adapter : platAdapters.values()) {
            // The new config's price wins when the adapter has one, so a reconfigured adapter is
            // sorted by its updated price.
            double price = adapter.getNewAdPlatConfig() != null ? adapter.getNewAdPlatConfig().price :
                    adapter.getAdPlatConfig().price;
            // Platforms of the same price each keep a key of their own, just above the price, so
            // none is left out of exploration.
            while (priceSortedAdapters.containsKey(price)) {
                price = Math.nextUp(price);
            }
            priceSortedAdapters.put(price, adapter);
        }
    }

    //添加备用平台广告
    private void addOutPlatAdapter() {
        List<AdPlatConfig> outPlatsList = new ArrayList<>();
        if (config != null) {
            outPlatsList = Collections.synchronizedList(new ArrayList<AdPlatConfig>(config.outAdPlatDistribConfigs));
        }
        // 清理不存在的备用广告
        if (outPlatsList.size() == 0) {
            // Backup adapters are only cleared when the backup list is empty. Otherwise, ids that
            // left the config stay in the map.
            outPlatAdapters.clear();
        }
        for (int i = 0; i < outPlatsList.size(); i++) {
            AdPlatConfig adzConfig = outPlatsList.get(i);
            Class newAdapterClass = getAdapterClass(adzConfig.platId);
            if (newAdapterClass == null) {
                log("addOutPlatAdapter 无此适配器 : " + adzConfig.platId);
            } else if (outPlatAdapters.containsKey(adzConfig.platId)) {
                AdapterBase adapterBase = outPlatAdapters.get(adzConfig.platId);
                adapterBase.reSetConfig(config, adzConfig);
                outPlatAdapters.put(adzConfig.platId, adapterBase);
            } else {
                AdapterBase newAdapter = newDAUAdapter(newAdapterClass, adzConfig);
                if (newAdapter != null) {
                    newAdapter.setReqOutTime(outTime);
                    outPlatAdapters.put(adzConfig.platId, newAdapter);
                }
            }
        }
    }

    //请求备用平台
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.size() < 1) {
            return;
        }
        log("requestAdaptersOutPlat ");
        Iterator<Map.Entry<Integer, AdapterBase>> outPlatAdaIterator = outPlatAdapters.entrySet().iterator();
        while (outPlatAdaIterator.hasNext()) {
            Map.Entry<Integer, AdapterBase> nextEntry = outPlatAdaIterator.next();
            AdapterBase value = nextEntry.getValue();
            // Skips adapters that are already requesting, already holding an ad, or currently on
            // screen.
            if (!value.getStateRequest() && !value.getStateSuccess() && value != showingAdapter) {
                value.handle(0);
            }
        }
    }

    /**
     * 按价格请求广告
     */
    private void requestAdaptersByPrice(int exploreTime, double price) {
        if (priceSortedAdapters == null || priceSortedAdapters.isEmpty()) {
            return;
        }

        log(" requestAdaptersByPrice exploreTime " + exploreTime + " price " + price);

        // mReqType and requestAdapters are reset before the cap check, so a round refused at the
        // cap leaves nothing pending for exploreOnRequestComplete.
        mReqType = 0;
        requestAdapters.clear();
        //判断最大缓存数 达到则不再进行请求
        if (exceedMaxCache()) {
            log(" 已达到最大缓存数 " + mExploreCacheCount);
            return;
        }

        // EXPLORE_TIME_UP goes to keepExplore with 1 (a step up from price), and EXPLORE_TIME_DOWN
        // goes to keepExplore with 2 (a step down).
        switch (exploreTime) {
            case EXPLORE_TIME_FIRST:
                mGroupLoadRunnable = new GroupLoadRunnable();
                boolean hasGroupRequest = exploratoryRequest(mGroupLoadRunnable, price);
                if (mHandler != null && hasGroupRequest)
                    mHandler.post(mGroupLoadRunnable);

                break;
            case EXPLORE_TIME_UP:
                mReqType = REQUEST_KEEP_UP;
                keepExplore(price, EXPLORE_TIME_FIRST);
                break;
            case EXPLORE_TIME_DOWN:
                mReqType = REQUEST_KEEP_DOWN;
                keepExplore(price, EXPLORE_TIME_UP);
                break;
        }
    }

    //判断最大缓存数
    private boolean exceedMaxCache() {
        log("当前缓存 " + mExploreCacheCount);
        // Example: cap 3 and three exploration ads cached gives true, so no new exploration round
        // is issued.
        return mExploreCacheCount >= mMaxCache;
    }

    /**
     * @param price 探价起始价格
     * @return 是否有需要分组请求的广告
     * 起始价格不是最高价时 额外请求较高价格平台；是最高价时 额外请求较低价格平台
     */
    private boolean exploratoryRequest(GroupLoadRunnable runnable, double price) {
        //探价初始价格
        Double conservativePrice = priceSortedAdapters.floorKey(price);
        // floorKey gives the ladder step at or below the start price. Example: keys 1.0, 2.0, 3.0
        // and start 2.5 give 2.0; a start of 0.5 gives null, so no request is made.
        log("exploratoryRequest conservativePrice " + conservativePrice);
        if (conservativePrice != null) {
            //请求保守价对应的平台广告
            int reqCacheCount = addAdapterRequest(runnable, conservativePrice, 0);
            Double radicalPrice;
            // Below the top, with two per round: 2.0 and 3.0 are tried. If both are already
            // cached, the round jumps straight to an upward step from 3.0, and no staggered load
            // is posted.
            if (conservativePrice < priceSortedAdapters.lastKey()) {
                //不是最高价
                mConservativePrice = conservativePrice;
                if (mExploreCount > 1) {
                    //额外请求较高价格平台
                    radicalPrice = priceSortedAdapters.higherKey(conservativePrice);
                    if (radicalPrice != null) {
                        //请求激进价格对应的平台广告
                        mRadicalPrice = radicalPrice;
                        reqCacheCount = addAdapterRequest(runnable, radicalPrice, reqCacheCount);
                    }
                } else {
                    mRadicalPrice = conservativePrice;
                }
                // reqCacheCount counts already-cached platforms. If fewer than mExploreCount are
                // cached, the staggered loads run, and exploreOnRequestComplete decides the
                // direction once they finish.
                if (reqCacheCount < mExploreCount) {
                    //说明未全部缓存 继续探价
                    mReqType = REQUEST_EXPLORE_UP;
                    return true;
                } else {
                    // The upward round replaces requestAdapters and mReqType, then control falls
                    // through to return false, so the caller posts no stagger runnable.
                    requestAdaptersByPrice(EXPLORE_TIME_UP, mRadicalPrice);
                }
            } else {
                //已是最高价
                if (mExploreCount > 1) {
                    //额外请求较低价格平台
                    radicalPrice = priceSortedAdapters.lowerKey(conservativePrice);
                    if (radicalPrice != null) {
                        //请求较低价格对应的平台广告
                        mConservativePrice = radicalPrice;
                        reqCacheCount = addAdapterRequest(runnable, radicalPrice, reqCacheCount);
                    }
                } else {
                    mConservativePrice = conservativePrice;
                }

                if (reqCacheCount < mExploreCount) {
                    //说明未全部缓存 继续探价
                    mReqType = REQUEST_KEEP_DOWN;
                    return true;
                } else {
                    //说明都已缓存 结束本次请求
                    requestAdapters.clear();
                    // At the top with both 3.0 and 2.0 cached, nothing is left to explore, so the
                    // round ends with no pending adapters.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * 添加当前请求价格的广告适配器 如果已缓存 将缓存数加1
     */
    private int addAdapterRequest(GroupLoadRunnable runnable, double price, int cacheCount) {
        // Exact key lookup; prices come from the tree's own keys, so tied platforms, which sit on
        // nextUp keys, are reached as separate steps.
        AdapterBase adsAdapter = priceSortedAdapters.get(price);
        if (adsAdapter != null) {
            log("adsAdapter " + adsAdapter.getAdPlatId());
            // Marked started before being queued, so the stagger delay counts as pending in
            // exploreOnRequestComplete and the adapter is not queued twice.
            if (!adsAdapter.getStateRequest() && !adsAdapter.getStateSuccess()
                    && adsAdapter != showingAdapter) {
                adsAdapter.setStateStart();
                runnable.addAdapter(adsAdapter);
            }

            //已缓存 计数
            if (adsAdapter.getStateSuccess()) {
                // Cached adapters are counted, and are still put in requestAdapters below, so the
                // completion check counts them too.
                log("addAdapterRequest getStateSuccess 已缓存 " + adsAdapter.getAdPlatId());
                cacheCount++;
            }
            requestAdapters.put(adsAdapter.getAdPlatId(), adsAdapter);
        }
        return cacheCount;
    }

    //每隔3s依次请求一个适配器
    private class GroupLoadRunnable implements Runnable {
        /**
         * Adapters are loaded one per run in queue order; count is the next index and is never
         * reset.
         */
        List<AdapterBase> adapters = new ArrayList<>();
        private int count;

        public void addAdapter(AdapterBase adsAdapter) {
            adapters.add(adsAdapter);
        }

        @Override
        public void run() {
            // After the last adapter is handled, one more post runs, finds count == size and stops
            // the chain.
            if (count < adapters.size()) {
                AdapterBase adapterBase = adapters.get(count);
                count++;
                if (adapterBase != null) {
                    log(" GroupLoadRunable adapter " + adapterBase.getAdPlatId());
                    adapterBase.handle(0);
                }
                // Example: two queued adapters load at 0 s and 3 s.
                mHandler.postDelayed(this, 3000L);
            }
        }
    }

    /**
     * 当前请求的广告都返回后 根据缓存个数决定继续向上或向下探价
     */
    private void exploreOnRequestComplete() {
        log("isRequestComplete mRequestGroupAdapters : " + requestAdapters);
        // An empty map means no round is in progress, so a late callback cannot restart
        // exploration.
        if (requestAdapters != null && (requestAdapters.size() == 0)) {
            return;
        }
        //缓存个数
        int cacheNum = 0;
        Collection<AdapterBase> adapterBases = requestAdapters.values();
        for (Iterator<AdapterBase> it = adapterBases.iterator(); it.hasNext(); ) {
            AdapterBase adsAdapter = it.next();
            // The adapter on screen is neither counted as cached nor waited for.
            if (adsAdapter == showingAdapter) {
                continue;
            }
            //说明当前缓存
            if (adsAdapter.getStateSuccess()) {
                cacheNum++;
                continue;
            }
            // Any adapter still starting or requesting means the round is not finished, so the
            // decision waits for its callback.
            if (adsAdapter.getStateRequest() || adsAdapter.getStateStart()) {
                return;
            }

        }
        log("mReqType " + mReqType);
        // Only a round where none or all are cached moves on. Example: two requested, one cached
        // and one failed, gives no further request.
        switch (mReqType) {
            case REQUEST_EXPLORE_UP:
                // After the first round, no cache means the start price was too high, so the next
                // step is below mConservativePrice.
                if (cacheNum == 0)
                    //当前没有缓存 向下探价
                    requestAdaptersByPrice(EXPLORE_TIME_DOWN, mConservativePrice);
                else if (cacheNum >= requestAdapters.size()) {
                    requestAdaptersByPrice(EXPLORE_TIME_UP, mRadicalPrice);
                }
                break;
            case REQUEST_KEEP_UP:
                if (cacheNum >= requestAdapters.size()) {
                    //全部已缓存 继续向上探价
                    requestAdaptersByPrice(EXPLORE_TIME_UP, mRadicalPrice);
                }
                break;
            case REQUEST_KEEP_DOWN:
                if (cacheNum == 0) {
                    //当前没有缓存 继续向下探价
                    requestAdaptersByPrice(EXPLORE_TIME_DOWN, mConservativePrice);
                }
                break;
        }
    }

    /**
     * 继续探价 time 为1时向上 为2时向下
     */
    private void keepExplore(double price, int time) {
        Double nextPrice;
        // A step lands on the neighbouring key; a cached neighbour is skipped by recursion, so the
        // step reaches the nearest uncached price in that direction.
        if (time == 1) {
            //向上探价
            nextPrice = priceSortedAdapters.higherKey(price);
        } else {
            //向下探价
            nextPrice = priceSortedAdapters.lowerKey(price);
        }
        if (nextPrice != null) {
            if (time == 1) {
                mRadicalPrice = nextPrice;
            } else {
                mConservativePrice = nextPrice;
            }

            AdapterBase adsAdapter = priceSortedAdapters.get(nextPrice);
            log(" keepExplore " + adsAdapter.getAdPlatId());
            // Example going up from 2.0 over keys 3.0 (cached) and 4.0 gives a request at 4.0,
            // with mRadicalPrice updated at each step.
            if (adsAdapter.getStateSuccess()) {
                //已缓存 继续同方向探价
                keepExplore(nextPrice, time);
            } else {
                //当前价格广告请求
                requestAdapters.put(adsAdapter.getAdPlatId(), adsAdapter);
                // The adapter stays in requestAdapters even when it is not started here, so its
                // later callback still ends the round.
                if (!adsAdapter.getStateRequest() && adsAdapter != showingAdapter) {//防止同时请求
                    adsAdapter.setStateStart();
                    adsAdapter.handle(0);
                }
            }
        } else {
            //向下探价到底 请求备用平台
            if (time == 2 && mRelaunchReq == 1) {
                // With no lower price left, the deferred backup platforms are requested if
                // mRelaunchReq is 1. mReqType 0 then makes the next completion check do nothing.
                requestAdaptersOutPlat();
            }
            //请求重置置为0
            mReqType = 0;
        }
    }

    private void log(String message) {
        LogUtils.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }

    @Override
    public void reSetConfig(AdConfig2 adConfig) {
        log("reSetConfig reSetConfig " + adConfig);
        // The new config is stored before the rebuild, which reads custom params and platform
        // lists from it.
        this.config = adConfig;
        setRequestAdAdapter();
    }

    protected int getShowOutTime() {
        // The showing adapter's own timeout is used; 4000 ms applies only when nothing is showing.
        if (showingAdapter != null) {
            return showingAdapter.getShowOutTime();
        } else {
            return defaultShowOutTime;
        }
    }

    //展示广告
    public void show(ShowListener showListener) {
        // With an empty cache nothing is called on the listener.
        if (cacheAdapters.size() > 0) {
            AdapterBase adapter = selectAdapter();
            if (adapter != null) {
                startShow(adapter, showListener);
                //保存竞胜走缓存的广告价格
                if (adapter == showingAdapter) {
                    notifyBidResult(adapter.getAdPrice());
                }
            }
        }
    }

    private void startShow(AdapterBase adapter, ShowListener showListener) {
        // An adapter can be in the cache but not loaded. That case goes to showNext, which drops
        // it and tries the next one.
        if (adapter.isLoaded()) {
            log("startShow " + adapter.getAdPlatId());
            showingAdapter = adapter;
            // Removing any earlier timeout first means an old timer cannot end this new show
            // early.
            mHandler.removeCallbacks(TimeShowRunnable);
            mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
            showListener.onAdSuccessShow();
            adapter.addFullScreenView();
            adapter.startShowAd();
            // Removed from the cache and uncounted, so the cap frees a slot for a later
            // exploration request.
            cacheAdapters.remove(adapter.getAdPlatId());
            countCache(adapter, false);
            // With adzType 2, emptying the cache after a successful show does not report failure.
            if (cacheAdapters.size() < 1 && config.adzType != 2) {
                showListener.onAdFailedToShow("视频全部播放完");
            }
        } else {
            log("startShow show next " + adapter.getAdPlatId());
            // Only WTF-type adapters re-request themselves here, and only below the cache cap or
            // when they are the ensure platform.
            if (adapter.getBiddingType() == AdsBidType.WTF) {
                // 没有展示 如果未达缓存上限或者为保底平台 则请求当前广告
                if (!exceedMaxCache() || adapter.getAdPlatConfig().ensure == 1) {
                    adapter.handle(0);
                }
            }
            // Recursion through show goes on until a loaded adapter is found or the cache is
            // empty.
            showNext(adapter, showListener);
        }
    }

    private void countCache(AdapterBase adapter, boolean isAdd) {
        // Only exploration platforms count against mMaxCache; ensure and other platforms never
        // change mExploreCacheCount.
        if (!isExplorePlat(adapter)) {
            return;
        }

        if (isAdd) {
            mExploreCacheCount++;
        } else {
            mExploreCacheCount--;
        }
    }

    private void showNext(AdapterBase adapter, ShowListener showListener) {
        cacheAdapters.remove(adapter.getAdPlatId());
        countCache(adapter, false);
        if (cacheAdapters.size() < 1) {
            showListener.onAdFailedToShow("视频全部播放完");
        } else {//如果还有可以展示
            // Each pass removes one adapter, so the recursion ends once the cache is empty.
            show(showListener);
        }
    }

    private AdapterBase selectAdapter() {
        AdapterBase adapterBase = null;
        // Starting at 0 means a price-0 ad can win only through the equal-price branch, and
        // negative prices never win.
        double maxPrice = 0;
        Iterator<Integer> cacheIterator = cacheAdapters.keySet().iterator();
        while (cacheIterator.hasNext()) {
            Integer nextKey = cacheIterator.next();
            AdapterBase newAdapter = cacheAdapters.get(nextKey);
            double adPrice = newAdapter.getAdPrice();
            log(" selectAdapter adapter " + newAdapter.getAdPlatId() + " price " + adPrice);
            if (adPrice > maxPrice) {
                maxPrice = adPrice;
                adapterBase = newAdapter;
            } else if (adPrice == maxPrice) {
                //价格相同时按优先级选择
                if (adapterBase == null) {
                    adapterBase = newAdapter;
                } else {
                    int adPriority = newAdapter.getAdPriority();
                    // A lower priority number wins a tie. Example: A and B both at 1.5, with
                    // priorities 3 and 1, gives B.
                    if (adPriority < adapterBase.getAdPriority()) {
                        adapterBase = newAdapter;
                    }
                }
            }
        }

        return adapterBase;
    }

    public void pause() {
        if (showingAdapter != null) {
            showingAdapter.onPause();
        }
    }

    public void resume() {
        if (showingAdapter != null) {
            showingAdapter.onResume();
        }

    }

    @Override
    public void reportPlatformRequest() {
        super.reportPlatformRequest();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (showingAdapter != null) {
            showingAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    public boolean isLoaded() {
        // Reports loaded whenever the cache holds an entry, even one whose adapter is not loaded.
        return !cacheAdapters.isEmpty();
    }

    public void onBackPressed() {
        if (showingAdapter != null) {
            showingAdapter.onBackPressed();
        }
    }

    public void onAdLoaded(AdapterBase adsAdapter) {
        log(" onAdLoaded " + adsAdapter.getAdPlatId());
        // The cache is keyed by platform id, so a second load of the same platform replaces its
        // entry.
        cacheAdapters.put(adsAdapter.getAdPlatId(), adsAdapter);
        countCache(adsAdapter, true);
        // A higher loaded price raises the start price of the next exploration, and is persisted.
        if (adsAdapter.getAdPrice() > mExploratoryPrice) {
            //保存当前拿到的最高价格
            saveExploratoryPrice(adsAdapter.getAdPrice());
        }
        if (adsAdapter.getBiddingType() == AdsBidType.WTF) {
            // Only loads from the current round can advance exploration.
            if (requestAdapters.containsKey(adsAdapter.getAdPlatId())) {
                checkRequestComplete();
            }

            //保底广告加载成功且尚未开始探价时 开始探价
            if (adsAdapter.getAdPlatConfig().ensure == 1
                    && adsAdapter.getAdPlatConfig().floorBidGroup == 1
                    && !isCacheExploratoryPrice) {
                // The flag is set first, so the 7 s default-price fallback and later loads do not
                // start a second first round.
                isCacheExploratoryPrice = true;
                requestAdaptersByPrice(EXPLORE_TIME_FIRST, mExploratoryPrice);
            }
        } else {
            // Bidding-type adapters are tracked in the superclass's request map rather than in
            // exploration.
            requestPlatIdAdapters.remove(adsAdapter.getAdPlatId());
        }
    }

    public void onAdClosed(AdapterBase adsAdapter) {
        // Cleared before the restart, so the closed adapter is no longer treated as showing and
        // may be requested again.
        showingAdapter = null;
        //关闭广告从头再来
        isCacheExploratoryPrice = true;
        // Exploration restarts from the stored price on every close, whether or not it ran before.
        requestAdaptersByPrice(EXPLORE_TIME_FIRST, mExploratoryPrice);
        super.closeBid();
        // The new round has already filled requestAdapters, so the check below keeps the closed
        // adapter from being requested a second time.
        if (adsAdapter != null && !adsAdapter.isBidding()) {
            if (adsAdapter.getAdPlatConfig().ensure == 1) {
                //保底广告时重置广告重试时间
                adsAdapter.reLoadTime = 0;
                // Resetting reLoadTime restarts the failure back-off at 30 s.
                adsAdapter.reLoad(0);
            } else if (!requestAdapters.containsKey(adsAdapter.getAdPlatId())
                    && !exceedMaxCache()) {
                log(" onAdclose 请求自身" + adsAdapter.getAdPlatId());
                adsAdapter.handle(0);
            }
        }
    }

    /**
     * Saves the started ad's price even when it is lower, so the stored start price can drop:
     * stored 5.0 and an ad started at 3.0 gives 3.0.
     */
    public void onAdStarted(AdapterBase adsAdapter) {
        //保存展示广告的价格
        saveExploratoryPrice(adsAdapter.getAdPrice());
    }

    //保存最高价格 记录探价重新计算
    private void saveExploratoryPrice(double saveAnExploratoryPrice) {
        // Non-positive prices are ignored, so a zero-price ad never clears the stored price.
        if (saveAnExploratoryPrice > 0) {
            mExploratoryPrice = saveAnExploratoryPrice;
            SharedStoreHolder.getInstance().putString(AdType + EXPLORATORY_PRICE_NAME, "" + mExploratoryPrice);
        }
    }

    private boolean isExplorePlat(AdapterBase adapter) {
        // Platform ids are compared as decimal strings, so every id whose digits begin with 760
        // counts, except ensure platforms.
        String adPlatId = "" + adapter.getAdPlatId();
        //保底广告不算
        return adPlatId.startsWith("760") && adapter.getAdPlatConfig().ensure != 1;
    }

    public void onAdFailedToLoad(AdapterBase adsAdapter, String errorStr) {
        log("onAdFailedToLoad adapter " + adsAdapter.getAdPlatId());
        // Only WTF-type failures take part in exploration and in ensure retries.
        if (adsAdapter.getBiddingType() == AdsBidType.WTF) {
            if (requestAdapters.containsKey(adsAdapter.getAdPlatId())) {
                checkRequestComplete();
            }
            //保底广告失败后延时重试
            if (adsAdapter.getAdPlatConfig().ensure == 1) {
                if (mRelaunchReq != 1) {
                    // The retry delay grows by 30 s per failure: 30000, 60000, then 90000 ms. No
                    // retry happens when backup relaunch is on.
                    adsAdapter.reLoad(30 * 1000 * ++adsAdapter.reLoadTime);
                }
            }
        } else {
            requestPlatIdAdapters.remove(adsAdapter.getAdPlatId());
        }
    }

    public void onAdBidPrice(AdapterBase adapter) {
        // Bid prices go straight to the superclass bid logic; exploration does not use them.
        super.notifyBidAdapterLoad(adapter);
    }
}
