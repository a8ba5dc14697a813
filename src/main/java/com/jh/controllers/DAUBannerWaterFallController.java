/*
 * Runs a banner ad waterfall with two request loops, an inner list and an outer list of max
 * fallback platforms, both on one single-thread scheduler. Each round copies its config list and
 * draws platforms by lowest priority, with percent-weighted random ties, removing every pick, so
 * the round ends when the list is empty. A started request reports back through
 * notifyWFReqCallBack or notifyOutWFReqCallBack, which either ends the loop or draws the next
 * pick. On mHandler, a shown banner posts a new load round and, after its refresh time,
 * showCacheBanner, which shows the best-priced cached banner. init must run before loadBanner or
 * close.
 */
package com.jh.controllers;

import android.content.Context;
import android.view.View;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdapterBase;
import com.jh.adapters.BaseBannerAdapter;
import com.jh.utils.AdPriceUtils;
import com.jh.utils.DAUCommonUtils;
import com.jh.utils.LogUtils;
import com.jh.utils.PlatIdUtils;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DAUBannerWaterFallController extends
		BannerBaseController {

	/**
	 * Milliseconds between a banner being shown and the next load round that
	 * putBannerShowLoadRunnable posts.
	 */
	private final long SHOW_LOAD_DELAY_TIME = 3000;
	// 外层最后一个平台请求间隔时长
	private final long MAX_EXTRA_REQUEST_INTERVAL_TIME = 2;
	/**
	 * Round n of total failure waits 1000 * 2^n ms, so the first waits 2000 ms and the third 8000
	 * ms; only setAllRequestFailCount lowers it.
	 */
	private long allRequestFailCount = 0; // banner轮转全失败次数，用来作为指数级更新banner轮转
	/**
	 * True while LoadRunnable is queued on mHandler, so checkBannerAllRequestFail cannot queue a
	 * second retry; LoadRunnable clears it when it runs.
	 */
	private volatile boolean hasPostLoadRunnable = false;

	// -------- banner 内层开始start------------
	private volatile boolean isWFBannerRequesting = false;
	/**
	 * Set by loadOutWfBanner and cleared when the outer round ends, hits a fresh cache or gets a
	 * success callback; the inner flag above works the same for the inner loop.
	 */
	private volatile boolean isOutWFBannerRequesting = false;
	/**
	 * Created in init; every task run goes through this one thread, so the two loops never run at
	 * the same time.
	 */
	private ScheduledExecutorService bannerWFRequestUtil = null;
	private BannerWFRequestTask bannerWFRequestTask = null;
	private BannerOutWFRequestTask bannerOutWFRequestTask = null;

	/**
	 * SHOW means a refresh came due without a banner being shown, so checkNeedShowBanner shows one
	 * at once; LOAD means one has been shown.
	 */
	enum BannerRequestStatus {
		LOAD, // 此时可以 请求，尝试刷新
		SHOW; // 此时有该刷新的banner，去刷新

		/**
		 * Overloads rather than overrides equals, and compares only ordinal positions with the
		 * other enum.
		 */
		public boolean equals(AdsBidType type) {
			return ordinal() == type.ordinal();
		}
	}
	private BannerRequestStatus bannerRequestStatus = BannerRequestStatus.LOAD;
	
	/**
	 * 适配实体类
	 */
	@Override
	public abstract AdapterBase newDAUAdapter(Class<?> adapterClass,
			AdPlatConfig config);

	/**
	 * Pairs a drawn platform config with the adapter class looked up from its platId.
	 */
	class AdapterConfig {

		Class<?> adapterClass;
		AdPlatConfig adPlatConfig;
		
		public AdapterConfig(Class<?> claz, AdPlatConfig config){
			this.adapterClass = claz;
			this.adPlatConfig = config;
		}

		public AdPlatConfig getAdPlatConfig() {
			return adPlatConfig;
		}

		public Class<?> getAdapterClass() {
			return adapterClass;
		}
		
		public void setAdPlatConfig(AdPlatConfig config){
			this.adPlatConfig = config;
		}
		
		public void setAdapterClass(Class<?> claz){
			this.adapterClass = claz;
		}
	}
	
	/**
	 * Each run handles one pick and recurses on the same thread when the pick is unusable, so a
	 * run ends with a request in flight, a cache hit or an empty list.
	 */
	class BannerWFRequestTask implements Runnable {
		/**
		 * Per-round working copy that picks are removed from, leaving config.adPlatDistribConfigs
		 * itself untouched.
		 */
		private List<AdPlatConfig> adPlatDistribConfigs = null;

		public BannerWFRequestTask() {
			setDefault();
		}
		
		public void setDefault() {
			adPlatDistribConfigs = Collections
				.synchronizedList(new ArrayList<AdPlatConfig>(config.adPlatDistribConfigs));
		}
		
		@Override
		public void run() {
			AdapterConfig adPlatAdapterConfig = getAdapterRotate(adPlatDistribConfigs);
			// With no network, the run is treated like an empty list, so the round ends and the
			// failure check runs.
			if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
				LogUtils.LogDByDebug(" wtf run with on net  ");
				adPlatAdapterConfig = null;
			}
			if (adPlatAdapterConfig == null) {
				// 本次请求结束
				// ！！！！！！！！ 清理工作别乱
				isWFBannerRequesting = false;
				log("WF stop request adPlatAdpaterConfig "
						+ adPlatAdapterConfig);
				
				checkBannerAllRequestFail();
				
			} else {
				int adPlatId = adPlatAdapterConfig.getAdPlatConfig().platId;
				AdapterBase cacheAdapter = cacheBannerAdapters
						.get(adPlatId);
				// if wf 存在则跳过请求 更新时间
				if (cacheAdapter != null 
						&& !cacheAdapter.isReachMaxCacheTime()) {
					log("跳过请求已缓冲平台："+ cacheAdapter.getAdPlatId() + " wf已缓冲 不再发起 后续请求");
					// 本次请求结束
					// ！！！！！！！！ 清理工作别乱
					isWFBannerRequesting = false;
					return;
				}
				
				// 请求策略 本次不可请求 跳过
				if (!canRequestWFBanner(adPlatAdapterConfig)) {
					// The pick has left the list (getPlatAdapterConfig), so the recursive call
					// draws from the configs still untried in this round, until none is left.
					run();
					return;
				}

				// A cached adapter that can no longer show is dropped so the new request replaces
				// it.
				if(cacheAdapter != null && !cacheAdapter.canShowOrCacheLoad()){
					cacheBannerAdapters.remove(adPlatId);
				}
				
				// The inner loop builds a new adapter for each request; the outer loop reuses its
				// adapters.
				AdapterBase adapterBase = newDAUAdapter(
						adPlatAdapterConfig.getAdapterClass(),
						adPlatAdapterConfig.getAdPlatConfig());
				// skipOutTime is scaled by 1000, so 2.5 gives 2500; 3000 is the default passed to
				// toIntOrDefault.
				adapterBase.setReqOutTime(CommonUtils.toIntOrDefault(config.skipOutTime * 1000.0, 3000));
				
				// Registered before handle so canRequestWFBanner treats the platform as in flight,
				// and removed again if handle fails.
				requestBannerPlatIdAdapters.put(
						adapterBase.getAdPlatId(), adapterBase);

				// True means the request started and its result arrives through
				// notifyWFReqCallBack; false moves straight to the next pick.
				boolean result = adapterBase.handle(0);
				if (result) {
					adapterBase.setNumCount(0);
				} else {
					requestBannerPlatIdAdapters.remove(adapterBase
							.getAdPlatId());
					// The pick has left the list, so a platform whose handle() returned false is
					// not drawn again in this round.
					run();
				}
			}
		}
	}
	
	/**
	 * Same loop as the inner task, but over outer configs that isMaxWfOutPlatId accepts, with
	 * adapters kept across rounds.
	 */
	class BannerOutWFRequestTask implements Runnable {
		// Banner外层Waterfall平台
		private List<AdPlatConfig> maxOutAdPlatDistribConfigs = Collections
				.synchronizedList(new ArrayList<AdPlatConfig>());
		// 最大外层Waterfall平台PlatId--BannerAdapter
		private ConcurrentHashMap<Integer, AdapterBase> maxOutAdPlatPlatIdAdapters = new ConcurrentHashMap<Integer, AdapterBase>();
		
		public BannerOutWFRequestTask() {
			setDefault();
		}
		
		/**
		 * 重置waterfall数据
		 */
		public void setDefault() {
			// Builds the new list and map apart, then swaps them in, so adapters whose platforms
			// stay are reconfigured rather than rebuilt.
			List<AdPlatConfig> newMaxOutAdPlatDistribConfigs = Collections
					.synchronizedList(new ArrayList<AdPlatConfig>(config.outAdPlatDistribConfigs));
			ConcurrentHashMap<Integer, AdapterBase> newOutPlatIdAdapters = new ConcurrentHashMap<Integer, AdapterBase>();
			// 重置新outbanner平台，刷新已存在业务平台参数，移除不存在的业务平台
			Iterator<AdPlatConfig> iterator = newMaxOutAdPlatDistribConfigs.iterator();
			while (iterator.hasNext()) {
				AdPlatConfig adzConfig = iterator.next();
				int adPlatId = adzConfig.platId;
				if (!isMaxWfOutPlatId(adzConfig)) { // 不是外层最大兜底的平台
					iterator.remove(); // 移除当前业务平台
					log("BannerOutWFRequestTask 非 max 兜底平台 ： "+ adPlatId);
					continue;
				}
				AdapterBase maxOutAdPlatAdapter = maxOutAdPlatPlatIdAdapters.get(adPlatId);
				if (maxOutAdPlatAdapter != null) {
					// 已存在的平台，刷新业务参数
					maxOutAdPlatAdapter.reSetConfig(config, adzConfig);
					newOutPlatIdAdapters.put(adPlatId, maxOutAdPlatAdapter);
				} else {
					AdapterBase adapter = newDAUAdapter(
							getAdapterClass(adPlatId), adzConfig);
					if (adapter != null) {
						newOutPlatIdAdapters.put(adPlatId, adapter); // 新平台，放到缓存，等待加载
					} else { // 初始化Adapter失败，移除流量分配
						// A platform whose adapter cannot be built loses its traffic share for
						// this round.
						iterator.remove();
					}
				}
				log(" BannerOutWFRequestTask 存在 max 兜底平台："+ adPlatId);
			}
			
			// Adapters of platforms no longer configured keep nothing but a stop on their auto
			// refresh.
			Iterator<AdapterBase> adapterIterator = maxOutAdPlatPlatIdAdapters.values().iterator();
			while (adapterIterator.hasNext()) {
				AdapterBase preAdapter = adapterIterator.next();
				int preAdPlatId = preAdapter.getAdPlatId();
				if (!newOutPlatIdAdapters.containsKey(preAdPlatId)) { // 只停止在旧缓存中，不存在于新缓存的外层平台自轮转
					preAdapter.setStopBannerAutoRefresh(true);
					log(" 停止在线关闭平台自轮转 platId "+ preAdPlatId);
				}
			}
			maxOutAdPlatPlatIdAdapters = newOutPlatIdAdapters;
			maxOutAdPlatDistribConfigs = newMaxOutAdPlatDistribConfigs;
		}
		
		@Override
		public void run() {
			AdapterConfig adPlatAdapterConfig = getAdapterRotate(maxOutAdPlatDistribConfigs);
			if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
				LogUtils.LogDByDebug(" BannerOutWFRequestTask wtf run with on net  ");
				adPlatAdapterConfig = null;
			}
			if (adPlatAdapterConfig == null) {
				// 本次请求结束
				// ！！！！！！！！ 清理工作别乱
				isOutWFBannerRequesting = false;
				log("BannerOutWFRequestTask WF stop request adPlatAdpaterConfig "
						+ adPlatAdapterConfig);
				checkBannerAllRequestFail();
				
			} else {
				int adPlatId = adPlatAdapterConfig.getAdPlatConfig().platId;
				AdapterBase cacheAdapter = cacheBannerAdapters
						.get(adPlatId);
				// if wf 存在则跳过请求 更新时间
				if (cacheAdapter != null 
						&& !cacheAdapter.isReachMaxCacheTime()) {
					log("BannerOutWFRequestTask 跳过请求已缓冲平台："+ cacheAdapter.getAdPlatId() + " wf已缓冲 不再发起 后续请求");
					// 本次请求结束
					// ！！！！！！！！ 清理工作别乱
					isOutWFBannerRequesting = false;
					return;
				}
				
				// 请求策略 本次不可请求 跳过
				if (!canRequestWFBanner(adPlatAdapterConfig)) {
					run();
					return;
				}
				
				// Unlike the inner loop, a stale cache entry for this platform is not removed
				// before the request.
				AdapterBase maxOutAdPlatPlatAdapter = maxOutAdPlatPlatIdAdapters
						.get(adPlatId);
				// setDefault has already pruned configs without an adapter, so this branch is only
				// a guard. It moves on to the next pick; this config has left the list.
				if (maxOutAdPlatPlatAdapter == null) { // 兜底平台Adapter不存在，切入下一个平台
					log(" BannerOutWFRequestTask adapter null run next max out wf " 
							+ maxOutAdPlatPlatAdapter);
					run();
					return;
				}
				
				maxOutAdPlatPlatAdapter.setReqOutTime(CommonUtils.toIntOrDefault(config.skipOutTime * 1000.0, 3000));
				requestBannerPlatIdAdapters.put(maxOutAdPlatPlatAdapter.getAdPlatId(), maxOutAdPlatPlatAdapter);
				boolean result = maxOutAdPlatPlatAdapter.handle(0);
				if (result) {
					maxOutAdPlatPlatAdapter.setNumCount(0);
				} else {
					requestBannerPlatIdAdapters.remove(maxOutAdPlatPlatAdapter.getAdPlatId());
					run();
				}
			}
		}
		
		/**
		 * 结束最大外层刷新池所有自轮转
		 */
		protected void stopAllOutBannerAutoRefresh() {
			// Called from close to stop auto refresh on every outer adapter.
			Collection<AdapterBase> values = maxOutAdPlatPlatIdAdapters.values();
			Iterator<AdapterBase> iterator = values.iterator();
			while (iterator.hasNext()) {
				AdapterBase adapterBase = iterator.next();
				log(" 关闭平台自轮转 platId "+ adapterBase.getAdPlatId());
				adapterBase.setStopBannerAutoRefresh(true);
			}
		}
	}
	
	// -------- banner 内层end------------
	private Runnable LoadRunnable = new Runnable() {

		@Override
		public void run() {
			log("横幅请求开始");
			// Cleared before loading so the failure check can queue a new retry.
			hasPostLoadRunnable = false;
			loadBanner();
		}
	};
	
	private Runnable showCacheBannerRunnable = new Runnable() {

		@Override
		public void run() {
			showCacheBanner();
		}
	};
	
	public DAUBannerWaterFallController() {
		super();
	}
	
	/**
	 * The bid round runs beside the waterfalls, and its isBidBannerRequesting flag also counts in
	 * isBannerRotationRequestEnd.
	 */
	public void startRequestBid() {
		setBidConfig();
		setRequestBid();
	}

	@Override
	public void init(Context context){
		super.init(context);
		// Both tasks copy config lists when built, so config must already be set here.
		bannerWFRequestTask = new BannerWFRequestTask();
		bannerOutWFRequestTask = new BannerOutWFRequestTask();
		bannerWFRequestUtil = Executors.newSingleThreadScheduledExecutor();

	}
	
	/**
	 * 获取平台配置
	 */
	private AdPlatConfig getRotaPlatConfig(List<AdPlatConfig> adzConfigs) {
		AdPlatConfig adPlatConfig = null;
		
		// Returns null for a null or empty list.
		if (adzConfigs == null || adzConfigs.size() == 0) {
			return adPlatConfig;
		}
		if (adzConfigs.size() == 1) {
			adPlatConfig = adzConfigs.get(0);
		} else if (adzConfigs.size() > 1) {
			// 多个平台priority相等的处理
			int priority = adzConfigs.get(0).priority;
			List<AdPlatConfig> temPlatConfigs = new ArrayList<AdPlatConfig>();

			temPlatConfigs.add(adzConfigs.get(0));
			int percentSum = (int) (adzConfigs.get(0).percent * 100.0);
			for (int i = 1; i < adzConfigs.size(); i++) {
				// A lower priority number wins; with priorities 2, 1, 1 the tie set holds the last
				// two.
				if (adzConfigs.get(i).priority < priority) {
					temPlatConfigs.clear();
					priority = adzConfigs.get(i).priority;
					temPlatConfigs.add(adzConfigs.get(i));
					percentSum = (int) (adzConfigs.get(i).percent * 100.0);
				} else if (adzConfigs.get(i).priority == priority) {
					temPlatConfigs.add(adzConfigs.get(i));
					percentSum += (int) (adzConfigs.get(i).percent * 100.0);
				}
			}

			if (temPlatConfigs.size() == 1) {
				adPlatConfig = temPlatConfigs.get(0);
			} else if (temPlatConfigs.size() > 1) {
				// percentSum is the sum of percent*100 truncated to int across the tied configs. Example:
				// percents 0.3 and 0.7 give percentSum 100, draws 0-29 pick the first and 30-99 the
				// second. nextInt throws if the tied percents sum to 0 after truncation.
				int randomNumber = new Random().nextInt(percentSum);
				int percentAcc = 0;
				// percentAcc reaches percentSum at the last tied entry, so the loop always breaks
				// by then.
				for (int i = 0; i < temPlatConfigs.size(); i++) {
					adPlatConfig = temPlatConfigs.get(i);
					percentAcc += (int) (adPlatConfig.percent * 100.0);
					if (randomNumber < percentAcc) {
						break;
					}
				}
			}
			temPlatConfigs.clear();
		}
		return adPlatConfig;
	}
	
	/**
	 * 从平台配置列表中轮转选出需要适配的适配类
	 * 
	 * @param adPlatDistribConfigs
	 * @return
	 */
	private AdapterConfig getAdapterRotate(List<AdPlatConfig> adPlatDistribConfigs) {
		// Returns null once the list holds no config with a known adapter class.
		AdPlatConfig rotaPlatConfig = getRotaPlatConfig(adPlatDistribConfigs);
		return getPlatAdapterConfig(adPlatDistribConfigs, rotaPlatConfig);
	}
	
	private AdapterConfig getPlatAdapterConfig(
			List<AdPlatConfig> adPlatDistribConfigs, AdPlatConfig adPlatConfig) {
		AdapterConfig adapterConfig = null;
		if (adPlatConfig != null) {
			// getAdapterClass maps the platId to an adapter class.
			Class<?> adapterClass = getAdapterClass(adPlatConfig.platId);
			if (adapterClass != null) {
				adapterConfig = new AdapterConfig(adapterClass,adPlatConfig);
				// Each platform is asked at most once per round, so a failed or skipped one
				// hands over to the next and the round ends when the list is used up.
				adPlatDistribConfigs.remove(adPlatConfig);
			} else {
				// A config with no adapter class is dropped and the draw repeats on what remains.
				adPlatDistribConfigs.remove(adPlatConfig);
				if (adPlatDistribConfigs.size() > 0) {
					adapterConfig = getAdapterRotate(adPlatDistribConfigs);
				}
			}
		}
		return adapterConfig;
	}
	
	/**
	 * 轮转是否都结束了
	 */
	private boolean isBannerRotationRequestEnd() {
		// True only when the inner, outer and bid rounds have all ended.
		return !isWFBannerRequesting && !isBidBannerRequesting && !isOutWFBannerRequesting;
	}
	
	private boolean isRequestAndLoadBannerEmpty() {
		return requestBannerPlatIdAdapters.isEmpty() && cacheBannerAdapters.isEmpty();
	}
	
	
	/**
	 * 轮转全部结束且请求和缓存池都为空时，重新开启轮转
	 */
	@Override
	protected void checkBannerAllRequestFail() {

		// A retry needs no retry already queued, every loop ended, and nothing requesting or
		// cached.
		if (!hasPostLoadRunnable && isBannerRotationRequestEnd() 
				&& isRequestAndLoadBannerEmpty()) {
			// 请求和容器都为空，按失败次数指数级延迟重新拉起请求
			allRequestFailCount += 1;
			int initialInterval = 1000;
			long interval = (long) (initialInterval * Math.pow(2, allRequestFailCount));
			
			log("checkBannerAllRequestFail 轮转全败 需要拉起请求"); 
			
			putBannerAllRequestFailLoadRunnable(interval);
		}
		
	}

	
	/**
	 * 请求内层平台同时，请求头部bid平台
	 */
	protected void loadBanner() {
		log("loadBanner");
		// Outer and inner rounds each start 500 ms later on the shared thread, in this order.
		loadOutWfBanner();
		loadWfBanner();
		startRequestBid();
	}
	
	// 开始请求banner
	private void loadOutWfBanner() {
		log("loadOutWfBanner isOutWFBannerRequesting " + isOutWFBannerRequesting);
		// 请求已经开始 并且没有请求结束 ，就不会再进行请求
		if (isOutWFBannerRequesting) { // 外层WaterFall已开始请求，等待结束返回
			return;
		}
		// Set before scheduling, so a second call during the 500 ms wait returns early.
		isOutWFBannerRequesting = true;
		
		bannerWFRequestUtil.schedule(new Runnable(){

			@Override
			public void run() {
				// Refills the list so every round starts from the full configuration.
				bannerOutWFRequestTask.setDefault();
				bannerOutWFRequestTask.run();
			}
		}, 500, TimeUnit.MILLISECONDS);
	}
	
	// 开始请求banner
	private void loadWfBanner() {
		log("loadWfBanner isWFBannerRequesting " + isWFBannerRequesting);
		// 请求已经开始 并且没有请求结束 ，就不会再进行请求
		if (isWFBannerRequesting) {
			return;
		}
		isWFBannerRequesting = true;
		
		bannerWFRequestUtil.schedule(new Runnable(){

			@Override
			public void run() {
				bannerWFRequestTask.setDefault();
				bannerWFRequestTask.run();
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * On failure the same task draws from its remaining, not refilled, list.
	 */
	protected void notifyWFReqCallBack(boolean isSuccess) {
		log("notifyWFReqCallBack success " + isSuccess);
		if (isSuccess) {
			// 成功，退出WF请求主体循环
			isWFBannerRequesting = false;
		} else {
			// 失败，在线程池中继续下一个平台的请求
			bannerWFRequestUtil.execute(bannerWFRequestTask);
		}	
	}
	
	protected void notifyOutWFReqCallBack(boolean isSuccess) {
		log("notifyOutWFReqCallBack success " + isSuccess);
		if (isSuccess) {
			// 成功，退出WF请求主体循环
			isOutWFBannerRequesting = false;
		} else {
			// 失败，在线程池中继续下一个平台的请求
			bannerWFRequestUtil.execute(bannerOutWFRequestTask);
		}	
	}
	
	/**
	 * Checks run in order: in flight, server bidder, recently shown, request interval, then count
	 * limits.
	 */
	private boolean canRequestWFBanner(AdapterConfig adapterConfig) {
		int adPlatId = adapterConfig.getAdPlatConfig().platId;
		if (requestBannerPlatIdAdapters.containsKey(adPlatId)) {
			log("跳过请求 正在请求中的适配器 " + adPlatId); 
			return false;
		}
		// A server-side bidder loads only with a bid: the bid round requests it.
		if (isServerBidPlat(adapterConfig.getAdPlatConfig())) {
			return false;
		}
		
		// 当前展示的banner仍在有效展示期内
		if (isSkipShowWfAdapter(adapterConfig)) {
			log("跳过请求 正在有效展示期内的banner " + adPlatId); 
			return false;
		}
		
	    if (!canBannerReqInter(adapterConfig.getAdPlatConfig(), config.adzId)) {
	    	log("请求间隔不足 " + adPlatId); 
			// 时长策略
			return false;
		}else if(!DAUCommonUtils.getInstance().canReqMaxNum(config, adapterConfig.getAdPlatConfig().timesLimit, adPlatId)) {
	    	log("请求or返回or展示or点击，超过上限 " + adPlatId); 
			// 数量策略
			return false;
		}
	    
	    return true;
	}
	
	/**
	 * 若内层正在展示广告，跳过后续对应sdk的请求
	 * @param adapterConfig
	 * @return
	 */
	private boolean isSkipShowWfAdapter(AdapterConfig adapterConfig) {
		// Read once, so every check below uses the same adapter.
		AdapterBase adapter = showBannerAdapter;
		// Nothing is skipped when no banner is shown, the shown one is a bid, or it can still show
		// or cache.
		if (adapter == null || adapter.isBidding() || adapter.canShowOrCacheLoad()) {
			return false;
		}
		
		// Outer max platforms are skipped only on an exact platId match.
		if (isMaxWfOutPlatId(adapterConfig.adPlatConfig)) {
			return (adapter.getAdPlatId() == adapterConfig.adPlatConfig.platId);
		} 
		if (PlatIdUtils.getRealPlatId(adapter.getAdPlatId()) == 
				PlatIdUtils.getRealPlatId(adapterConfig.adPlatConfig.platId)) { // 同一sdk已展示了
			
			// Example: shown 10000 ms ago with a 30000 ms refresh time, the same-SDK request is
			// skipped.
			return ((System.currentTimeMillis() - adapter.getShowBannerTime()) 
					< getRefreshTime(adapter));
		}
		return false;
	}
	
	/**
     * 判断此配置是否满足请求间隔
     */
	public boolean canBannerReqInter(AdPlatConfig adzConfig, String adzId) {
		// reqInter is truncated to int.
		return AdPriceUtils.getInstance().canReqInterAd(adzConfig.platId, 0, adzId, (int) adzConfig.reqInter);
	}
	

	/**
	 * 开始轮询展示
	 */
	protected void checkNeedShowBanner() {
		if (bannerRequestStatus == BannerRequestStatus.SHOW) {
			log("checkNeedShowBanner true");
			
			removeShowCacheBannerRunnable();
			showCacheBanner();
		}
	}
	
	// 展示缓存中最优价格的banner
	protected void showCacheBanner() {
		log(" showCacheBanner cacheBannerAdapters size " + cacheBannerAdapters.size());
		// SHOW is set first, so if nothing can be shown, checkNeedShowBanner can show the next
		// loaded banner at once.
		setBannerRequestStatus(BannerRequestStatus.SHOW);
		reportRotaRequestAd();
		if (cacheBannerAdapters.isEmpty()) {
			// 展示时候，全部轮转不可用
			reportRotaRequestAdFail(System.currentTimeMillis());
		}else {
			// 展示
			AdapterBase bestPriceCacheBanner = getTryShowBestPriceCacheBanner();
			log("showCacheBanner bestPriceCacheBanner " + bestPriceCacheBanner); 
			if (bestPriceCacheBanner != null) {
				
				// 横幅状态，需要置为开始轮转，等待下次重新轮转
				setBannerRequestStatus(BannerRequestStatus.LOAD);
				
				// Removed from the cache before showing, so it cannot be picked twice.
				cacheBannerAdapters.remove(bestPriceCacheBanner.getAdPlatId());
				reportRotaRequestAdSuccess();
				// 停止当前adapter的自刷新展示
				if (showBannerAdapter != null) {
					// The outgoing adapter stops its own refresh before the new one takes the
					// view.
					showBannerAdapter.stopAutoRefreshShow();
				}
				
				setShowBannerBaseMessage(bestPriceCacheBanner);
				bestPriceCacheBanner.startShowAd();
			} else {
				reportRotaRequestAdFail(System.currentTimeMillis());
			}
		}
	}
	
	
	/**
	 * 设置当前Banner状态
	 * @param status
	 */
	protected void setBannerRequestStatus(BannerRequestStatus status) {
		bannerRequestStatus = status;
	}
	
	
	/**
	 * 操作当前Banner相关配置
	 * @param showAdapter
	 */
	protected void onAutoRefreshBannerShown(AdapterBase showAdapter) {
			// Counts a refresh by the adapter itself as a successful rotation request and sets up
			// the next round.
			setBannerRequestStatus(BannerRequestStatus.LOAD);
			reportRotaRequestAd();
			// 这个展示分为第一次轮转展示，以及后续自刷新展示，都按请求成功统计
			reportRotaRequestAdSuccess();
			setShowBannerBaseMessage(showAdapter);
	}
	
	/**
	 * 相关操作
	 */
	private void setShowBannerBaseMessage(AdapterBase showAdapter) {
		// bid 每次展示，都要通知竞价服务
		if (showAdapter.isBidding()) {
			// A bid adapter reports to the bid service on every show.
			showAdapter.notifyBidPriceHigh();
		}

		setSelectBannerShowAdapter(showAdapter);
		showAdapter.adsOnAdTimeOutShowNewEvent(0);
		showAdapter.switchRootView(getBannerRootView());

		// Re-enables auto refresh, which setDefault or close may have stopped.
		showAdapter.setStopBannerAutoRefresh(false);
		// 添加下一轮轮转联盟请求
		putBannerShowLoadRunnable();
		
		//是外层出现兜底，相对应展示时长段
		long maxExtraRequestIntervalTime = isMaxWfOutPlatId(showAdapter.getAdPlatConfig()) ? getMaxExtraRequestIntervalTime() : 0;
		putRefreshBannerRunnable(getRefreshTime(showAdapter) + maxExtraRequestIntervalTime);
	}
    
    /**
     * Stops outer auto refresh and pending show refreshes but leaves any queued LoadRunnable.
     */
    public void close() {
    	log("close");
		bannerOutWFRequestTask.stopAllOutBannerAutoRefresh();
        // 横幅状态，需要置为开始轮转，等待下次重新轮转
        setBannerRequestStatus(BannerRequestStatus.LOAD);
        removeShowCacheBannerRunnable();
    }
	
	protected void setAllRequestFailCount(long count) {
		allRequestFailCount = count;
	}
	
	
	/**
	 * 定时请求轮转banner
	 * 
	 * @param delayRequest
	 */
	private void putBannerAllRequestFailLoadRunnable(long delayRequest) {
		log("putBannerAllRequestFailLoadRunnable delayRequest " + delayRequest); 
		hasPostLoadRunnable = true;
		// hasPostLoadRunnable, not removeCallbacks, keeps this retry from being queued twice.
		mHandler.postDelayed(LoadRunnable, delayRequest);
	}
	
	/**
	 * 展示后延时发起下一轮轮转请求
	 */
	private void putBannerShowLoadRunnable(){
		log("putBannerShowLoadRunnable"); 
		// Replaces any queued retry, including a back-off one, with a fixed 3000 ms delay.
		mHandler.removeCallbacks(LoadRunnable);
		hasPostLoadRunnable = true;
		mHandler.postDelayed(LoadRunnable, SHOW_LOAD_DELAY_TIME);
	}
	
	/**
	 * banner刷新，执行轮询展示
	 * 
	 * @param refreshTime
	 */
	private void putRefreshBannerRunnable(long refreshTime){
		log("putRefreshBannerRunnable refreshTime " + refreshTime); 
		// Only one show refresh is kept pending at a time.
		removeShowCacheBannerRunnable();
		mHandler.postDelayed(showCacheBannerRunnable, refreshTime);
	}
	
	private void removeShowCacheBannerRunnable() {
		log("removeShowCacheBannerRunnable"); 
		mHandler.removeCallbacks(showCacheBannerRunnable);
	}
	
	private int getRefreshTime(AdapterBase adapterBase) {
		// The cast throws ClassCastException unless the adapter is a BaseBannerAdapter.
		int bannerRefreshTime = ((BaseBannerAdapter)adapterBase).getBannerRefreshTime();
		log(" getRefreshTime platId " + adapterBase.getAdPlatId() + " refreshTime："+ bannerRefreshTime);
		return bannerRefreshTime;
	}
	
	
	/**
	 * max平台有效展示时长基础上，增加的展示时长，默认2s
	 * @return Unit:MillisecondS
	 */
	private long getMaxExtraRequestIntervalTime() {
		// The custom parameter is in seconds; "5" gives 5000 ms, and the fallback of 2 gives 2000.
		String timeStr = config.customParams.get("max_refresh_extra_check_time");
		log(" max 额外 配置 间隔时间（S）："+ timeStr);
		return CommonUtils.parseLongOrDefault(timeStr, MAX_EXTRA_REQUEST_INTERVAL_TIME) * 1000;
	}

	/**
	 * Returns null here; subclasses can override it to give the view that shown banners switch
	 * into.
	 */
	protected View getBannerRootView() {
		return null;
	}
	
	private void log(String str) {
		// Every line from this class carries the same prefix.
		LogUtils.LogDByDebug("DAUBannerBaseBidController " + str);
	}
	
	/**
	 * Subclasses decide how a failed ad receive is reported.
	 */
	protected abstract void notifyReceiveAdFailed(String errorMsg);

}
