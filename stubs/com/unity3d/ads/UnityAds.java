/*
 * Stand-in for the Unity Ads SDK's UnityAds facade; answers come on the main thread
 * (standin.AdNetworkStandIn).
 * - initialize(): start-up for the framework's UnitySdkInitializer (no given file calls it):
 *   success, or a failure for an empty or refused game id.
 * - load(placement): loaded, or failed (NO_FILL) for a placement id the test refuses.
 * - show(placement): a loaded placement plays once: show start, then complete (COMPLETED, watched
 *   to the end); a placement not loaded fails (NOT_READY).
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.AdNetworkStandIn;

public class UnityAds {
    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static final Set<String> loadedPlacements = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;

    /**
     * testMode is ignored in this stub; the real Unity Ads SDK serves test ads when it is true.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        AdNetworkStandIn.post(() -> {
            if (TextUtils.isEmpty(gameId) || AdNetworkStandIn.refuses(gameId)) {
                if (listener != null) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "invalid game id " + gameId);
                }
                return;
            }
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This stub loads without checking that initialize() succeeded; the real Unity Ads SDK fails a
     * load made before initialization.
     */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        AdNetworkStandIn.post(placementId, () -> {
            if (placementId == null || AdNetworkStandIn.refuses(placementId)) {
                if (placementId != null) {
                    loadedPlacements.remove(placementId);
                }
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill for placement " + placementId);
                }
                return;
            }
            loadedPlacements.add(placementId);
            if (listener != null) {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        AdNetworkStandIn.post(() -> {
            if (placementId == null || !loadedPlacements.remove(placementId)) {
                if (listener != null) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement " + placementId + " not loaded");
                }
                return;
            }
            if (listener != null) {
                listener.onUnityAdsShowStart(placementId);
            }
            AdNetworkStandIn.post(() -> {
                if (listener != null) {
                    listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                }
            });
        });
    }
}
