/*
 * Stand-in helper (not an SDK type) for the Five SDK's full-screen ads (FiveAdInterstitial,
 * FiveAdVideoReward): loadAdAsync answers, after the slot's delay, loaded, or failed before
 * FiveAd is started or for a slot the test refuses; showAd() of a loaded ad (false otherwise)
 * plays it once: full screen open, impression, play, then on a later turn of the main loop
 * view-through and the end (subclasses report the reward there) and full screen close.
 */
package com.five_corp.ad;

import standin.AdNetworkStandIn;

abstract class FullscreenAdStandIn implements FiveAdInterface {
    final String slotId;
    private FiveAdLoadListener loadListener;
    private boolean loaded;

    FullscreenAdStandIn(String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void loadAdAsync() {
        AdNetworkStandIn.post(slotId, () -> {
            FiveAdLoadListener l = loadListener;
            FiveAdErrorCode error = !FiveAd.isInitialized() ? FiveAdErrorCode.INVALID_STATE
                    : AdNetworkStandIn.refuses(slotId) ? FiveAdErrorCode.NO_AD : null;
            loaded = error == null;
            if (l != null) {
                if (error == null) {
                    l.onFiveAdLoad(this);
                } else {
                    l.onFiveAdLoadError(this, error);
                }
            }
        });
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdNetworkStandIn.post(() -> {
            started();
            AdNetworkStandIn.post(this::ended);
        });
        return true;
    }

    /** Full screen open, impression and play, to the event listener. */
    abstract void started();

    /** View-through (and reward), then full screen close, to the event listener. */
    abstract void ended();
}
