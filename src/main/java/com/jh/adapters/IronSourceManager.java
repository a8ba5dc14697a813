package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.jh.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IronSource 的SDK初始化，及 demand-only 实例的请求和展示回调、展示收益的分发。
 * The SDK runs in one mode per process: demand-only instances (started by initSDK, for the
 * IronSource adapters) or LevelPlay mediation (started by initIronsourceJhSDK, for the LevelPlay
 * adapters). The first start that succeeds fixes the mode; a start in the other mode is refused
 * from then on. Demand-only events come through one SDK listener per ad type and go to the adapter
 * listener of their instance id; impression data goes to the listener of its ad unit.
 */
public class IronSourceManager extends SdkManager {
    private static final String TAG = "IronSourceManager ";
    /**
     * mode leaves MODE_NONE once, to demand or mediation, and is never set back.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DEMAND = 1;
    private static final int MODE_MEDIATION = 2;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static IronSourceManager instance;

    public interface IronSourceInitListener {
        void onInitSuccess();
    }

    public interface ImpressionDataListener {
        void onImpressionSuccess(ImpressionData impressionData);
    }

    public interface IronSourceInterstitialListener {
        void onInterstitialAdReady(String instanceId);

        void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError);

        void onInterstitialAdOpened(String instanceId);

        void onInterstitialAdClosed(String instanceId);

        void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError);

        void onInterstitialAdClicked(String instanceId);

        /** The instance could not be asked for: the SDK does not run in demand-only mode. */
        void onAdFailedToLoad(int code, String instanceId);

        void onAdFailedToShow(int code, String instanceId);
    }

    public interface RewardedVideoListener {
        void onRewardedVideoAdLoadSuccess(String instanceId);

        void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error);

        void onRewardedVideoAdOpened(String instanceId);

        void onRewardedVideoAdClosed(String instanceId);

        void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error);

        void onRewardedVideoAdClicked(String instanceId);

        void onRewardedVideoAdRewarded(String instanceId);

        /** The instance could not be asked for: the SDK does not run in demand-only mode. */
        void onAdFailedToLoad(int code, String instanceId);

        void onAdFailedToShow(int code, String instanceId);
    }

    private int mode = MODE_NONE;
    /**
     * True while a LevelPlay start is in flight; later callers only queue their listener.
     */
    private boolean mediationStarting;
    /**
     * Listeners of the LevelPlay start in flight; guarded by this and emptied when the start
     * answers.
     */
    private final List<IronSourceInitListener> mediationWaiting = new ArrayList<>();
    /**
     * Weak, so the manager keeps no activity alive; it starts empty, so loads before an
     * Activity-started initSDK pass null.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String bannerInstanceId;
    /**
     * The SDK-wide impression listener is added once; later units only join the map.
     */
    private boolean impressionRegistered;

    /**
     * Keyed by instance id; a later load of the same id replaces the earlier listener.
     */
    private final Map<String, IronSourceInterstitialListener> interstitialListeners = new ConcurrentHashMap<>();
    private final Map<String, RewardedVideoListener> rewardedVideoListeners = new ConcurrentHashMap<>();
    /**
     * Keyed by mediation ad unit id.
     */
    private final Map<String, ImpressionDataListener> impressionListeners = new ConcurrentHashMap<>();

    public static synchronized IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();
        }
        return instance;
    }

    public synchronized boolean isDemandMode() {
        return mode == MODE_DEMAND;
    }

    public synchronized boolean isMediationMode() {
        return mode == MODE_MEDIATION;
    }

    /** Demand-only start; the instances are loaded for the activity given here. */
    @Override
    public void initSDK(Context context, String appKey, SdkInitListener listener) {
        // A context that is not an Activity leaves the earlier activity in place.
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        super.initSDK(context, appKey, listener);
    }

    @Override
    protected void startInit(Context context, String appKey) {
        // Early refusal; the callback checks again, as LevelPlay may take the SDK while this start
        // runs.
        if (isMediationMode()) {
            onInitFailed("IronSource runs LevelPlay mediation");
            return;
        }
        IronSource.init(context, appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                boolean mediation;
                // The check and the switch to demand mode happen together under the lock, so only
                // one mode can be fixed.
                synchronized (IronSourceManager.this) {
                    mediation = mode == MODE_MEDIATION;
                    if (!mediation) {
                        mode = MODE_DEMAND;
                    }
                }
                // Reported outside the lock.
                if (mediation) {
                    onInitFailed("IronSource runs LevelPlay mediation");
                } else {
                    onInitSuccess(null);
                }
            }

            @Override
            public void onInitializationFailed(IronSourceError error) {
                // mode stays unchanged on failure, so a later start may try either mode.
                onInitFailed(error);
            }
        });
    }

    /**
     * LevelPlay mediation start. The listener hears only success: a failed start answers nothing
     * (the next call starts again), nor does a start while the SDK runs demand-only.
     */
    public void initIronsourceJhSDK(Context context, String appKey, IronSourceInitListener listener) {
        synchronized (this) {
            // A refused start never calls its listener back.
            if (mode == MODE_DEMAND) {
                LogUtils.LogDByDebug(TAG + "LevelPlay refused: demand-only mode");
                return;
            }
            // Every caller before success queues; only the first one starts the SDK.
            if (mode != MODE_MEDIATION) {
                mediationWaiting.add(listener);
                if (mediationStarting) {
                    return;
                }
                mediationStarting = true;
            }
        }
        // Reached with mode already mediation: the SDK runs, so the listener is answered at once
        // without queuing.
        if (isMediationMode()) {
            listener.onInitSuccess();
            return;
        }
        LogUtils.LogDByDebug(TAG + "initIronsourceJhSDK " + appKey);
        // Started with the application context, unlike the demand-only start.
        IronSource.init(context.getApplicationContext(), appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                List<IronSourceInitListener> listeners;
                synchronized (IronSourceManager.this) {
                    mediationStarting = false;
                    // Copied and cleared under the lock so the listeners run outside it and each
                    // is called at most once.
                    listeners = new ArrayList<>(mediationWaiting);
                    mediationWaiting.clear();
                    // Demand-only took the SDK meanwhile: the queued listeners are dropped without
                    // an answer.
                    if (mode == MODE_DEMAND) {
                        LogUtils.LogDByDebug(TAG + "LevelPlay refused: demand-only mode");
                        return;
                    }
                    mode = MODE_MEDIATION;
                }
                LogUtils.LogDByDebug(TAG + "LevelPlay init success");
                for (IronSourceInitListener l : listeners) {
                    l.onInitSuccess();
                }
            }

            @Override
            public void onInitializationFailed(IronSourceError error) {
                synchronized (IronSourceManager.this) {
                    mediationStarting = false;
                    // Queued listeners are dropped unanswered; their callers must call again.
                    mediationWaiting.clear();
                }
                LogUtils.LogDByDebug(TAG + "LevelPlay init failed " + error);
            }
        });
    }

    /** The impression data of this ad unit's next shows go to this listener. */
    public void registerImpressionDataListener(String unitId, ImpressionDataListener listener) {
        // A null unit or listener is ignored.
        if (unitId == null || listener == null) {
            return;
        }
        // A second listener for the same unit replaces the first.
        impressionListeners.put(unitId, listener);
        synchronized (this) {
            // The flag is set under the lock so two callers cannot both add the SDK listener.
            if (impressionRegistered) {
                return;
            }
            impressionRegistered = true;
        }
        IronSource.addImpressionDataListener(new com.ironsource.mediationsdk.impressionData.ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // Impressions of units with no registered listener are dropped.
                ImpressionDataListener l = impressionListeners.get(impressionData.getMediationAdUnitId());
                if (l != null) {
                    l.onImpressionSuccess(impressionData);
                }
            }
        });
    }

    /** The demand-only banner instance on screen (one at a time). */
    public synchronized String getBannerInstanceId() {
        return bannerInstanceId;
    }

    public synchronized void setBannerInstanceId(String instanceId) {
        this.bannerInstanceId = instanceId;
    }

    public void loadInterstitial(String instanceId, IronSourceInterstitialListener listener) {
        // Outside demand mode the listener hears code 508 at once and the instance is never
        // requested.
        if (!isDemandMode()) {
            listener.onAdFailedToLoad(508, instanceId);
            return;
        }
        // Registered before loading so the ready or failed event finds its listener.
        interstitialListeners.put(instanceId, listener);
        // One SDK listener serves every instance and routes each event by instance id.
        IronSource.setISDemandOnlyInterstitialListener(interstitialEvents);
        // activity.get() is null if no Activity was given or it was collected.
        IronSource.loadISDemandOnlyInterstitial(activity.get(), instanceId);
    }

    public void loadRewardedVideo(String instanceId, RewardedVideoListener listener) {
        if (!isDemandMode()) {
            listener.onAdFailedToLoad(508, instanceId);
            return;
        }
        rewardedVideoListeners.put(instanceId, listener);
        IronSource.setISDemandOnlyRewardedVideoListener(rewardedVideoEvents);
        IronSource.loadISDemandOnlyRewardedVideo(activity.get(), instanceId);
    }

    /**
     * Events for an instance with no registered listener are dropped.
     */
    private final ISDemandOnlyInterstitialListener interstitialEvents = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdReady(instanceId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdLoadFailed(instanceId, error);
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdOpened(instanceId);
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdClosed(instanceId);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdShowFailed(instanceId, error);
            }
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            IronSourceInterstitialListener l = interstitialListeners.get(instanceId);
            if (l != null) {
                l.onInterstitialAdClicked(instanceId);
            }
        }
    };

    /**
     * Events for an instance with no registered listener are dropped.
     */
    private final ISDemandOnlyRewardedVideoListener rewardedVideoEvents = new ISDemandOnlyRewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdLoadFailed(instanceId, error);
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdOpened(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdClosed(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdShowFailed(instanceId, error);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdClicked(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            RewardedVideoListener l = rewardedVideoListeners.get(instanceId);
            if (l != null) {
                l.onRewardedVideoAdRewarded(instanceId);
            }
        }
    };
}
