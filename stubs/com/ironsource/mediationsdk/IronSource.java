/*
 * Stand-in for the IronSource SDK's IronSource facade. All answers come on the main thread
 * (standin.AdNetworkStandIn); a refused id fails to load.
 * - init(): start-up for the framework's IronSourceManager (no given file calls it): success, or
 *   a failure for an empty or refused app key.
 * - Mediation rewarded video loaded by hand: its unit is the app key given to init(), so the app
 *   key is what a test refuses or prices. Loaded -> onAdReady with the price as revenue; a show
 *   reports opened, the impression (ImpressionData to every addImpressionDataListener listener),
 *   then rewarded and closed.
 * - Demand-only interstitial, rewarded video and banner instances, by instance id: loaded or
 *   failed; a show reports opened, (rewarded,) closed; a show of an instance not loaded fails.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AdNetworkStandIn;

public class IronSource {
    private static final String NETWORK = "ironsource";
    private static final String REWARDED_VIDEO = "rewarded_video";

    private static volatile String appKey;
    private static volatile LevelPlayRewardedVideoManualListener rewardedVideoListener;
    private static volatile AdInfo readyRewardedVideo;
    private static volatile ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener demandOnlyRewardedVideoListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new ConcurrentHashMap<>();
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    public static void init(Context context, String appKey, InitializationListener listener) {
        AdNetworkStandIn.post(() -> {
            if (TextUtils.isEmpty(appKey) || AdNetworkStandIn.refuses(appKey)) {
                if (listener != null) {
                    listener.onInitializationFailed(new IronSourceError(501, "invalid app key " + appKey));
                }
                return;
            }
            IronSource.appKey = appKey;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    /** The stand-in plays nothing, so there is nothing to pause or resume. */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    /** Stand-in plumbing: shown mediation ads (here and in LevelPlay) report their impression. */
    public static void deliverImpressionData(ImpressionData data) {
        for (ImpressionDataListener l : impressionListeners) {
            l.onImpressionSuccess(data);
        }
    }

    // Mediation rewarded video, loaded by hand

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        AdNetworkStandIn.post(appKey, () -> {
            LevelPlayRewardedVideoManualListener l = rewardedVideoListener;
            String unit = appKey;
            if (unit == null || AdNetworkStandIn.refuses(unit)) {
                readyRewardedVideo = null;
                if (l != null) {
                    l.onAdLoadFailed(unit == null ? new IronSourceError(508, "init() not done")
                            : new IronSourceError(1058, "no fill for " + unit));
                }
                return;
            }
            AdInfo info = new AdInfo(REWARDED_VIDEO, NETWORK, "Bidding", unit, AdNetworkStandIn.price(unit));
            readyRewardedVideo = info;
            if (l != null) {
                l.onAdReady(info);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return readyRewardedVideo != null;
    }

    public static void showRewardedVideo() {
        AdNetworkStandIn.post(() -> {
            LevelPlayRewardedVideoManualListener l = rewardedVideoListener;
            AdInfo info = readyRewardedVideo;
            if (info == null) {
                if (l != null) {
                    l.onAdShowFailed(new IronSourceError(509, "no rewarded video loaded"), null);
                }
                return;
            }
            readyRewardedVideo = null;
            if (l != null) {
                l.onAdOpened(info);
            }
            deliverImpressionData(new ImpressionData(info.getInstanceId(), REWARDED_VIDEO, NETWORK, info.getRevenue(), "BID"));
            AdNetworkStandIn.post(() -> {
                LevelPlayRewardedVideoManualListener end = rewardedVideoListener;
                if (end != null) {
                    end.onAdRewarded(new Placement("DefaultRewardedVideo"), info);
                    end.onAdClosed(info);
                }
            });
        });
    }

    // Demand-only instances

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandOnlyInterstitialListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        AdNetworkStandIn.post(instanceId, () -> {
            ISDemandOnlyInterstitialListener l = demandOnlyInterstitialListener;
            if (AdNetworkStandIn.refuses(instanceId)) {
                readyInterstitials.remove(instanceId);
                if (l != null) {
                    l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(1158, "no fill for instance " + instanceId));
                }
                return;
            }
            readyInterstitials.add(instanceId);
            if (l != null) {
                l.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        AdNetworkStandIn.post(() -> {
            ISDemandOnlyInterstitialListener l = demandOnlyInterstitialListener;
            if (instanceId == null || !readyInterstitials.remove(instanceId)) {
                if (l != null) {
                    l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "no interstitial loaded for " + instanceId));
                }
                return;
            }
            if (l != null) {
                l.onInterstitialAdOpened(instanceId);
            }
            AdNetworkStandIn.post(() -> {
                ISDemandOnlyInterstitialListener end = demandOnlyInterstitialListener;
                if (end != null) {
                    end.onInterstitialAdClosed(instanceId);
                }
            });
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demandOnlyRewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        AdNetworkStandIn.post(instanceId, () -> {
            ISDemandOnlyRewardedVideoListener l = demandOnlyRewardedVideoListener;
            if (AdNetworkStandIn.refuses(instanceId)) {
                readyRewardedVideos.remove(instanceId);
                if (l != null) {
                    l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(1058, "no fill for instance " + instanceId));
                }
                return;
            }
            readyRewardedVideos.add(instanceId);
            if (l != null) {
                l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return instanceId != null && readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        AdNetworkStandIn.post(() -> {
            ISDemandOnlyRewardedVideoListener l = demandOnlyRewardedVideoListener;
            if (instanceId == null || !readyRewardedVideos.remove(instanceId)) {
                if (l != null) {
                    l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "no rewarded video loaded for " + instanceId));
                }
                return;
            }
            if (l != null) {
                l.onRewardedVideoAdOpened(instanceId);
            }
            AdNetworkStandIn.post(() -> {
                ISDemandOnlyRewardedVideoListener end = demandOnlyRewardedVideoListener;
                if (end != null) {
                    end.onRewardedVideoAdRewarded(instanceId);
                    end.onRewardedVideoAdClosed(instanceId);
                }
            });
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        ISDemandOnlyBannerLayout banner = new ISDemandOnlyBannerLayout(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        banner.setMinimumWidth((int) (size.width * density));
        banner.setMinimumHeight((int) (size.height * density));
        return banner;
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        banners.put(instanceId, banner);
        banner.loadAd(instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout banner = banners.remove(instanceId);
        if (banner != null) {
            banner.setBannerDemandOnlyListener(null);
            banner.removeAllViews();
        }
    }
}
