/*
 * Stand-in for the Vungle SDK's BaseAd: an ad of one placement. load(adMarkup) (the payload of a
 * won S2S bid, or null for a waterfall load) answers loaded, with a creative id of its own, or
 * failed: before VungleAds.init, or for a placement the test refuses. A loaded full-screen ad
 * plays once: start and impression, then on a later turn of the main loop the reward (rewarded
 * ads) and end. Banner and native ads report start and impression once on screen, and clicks.
 */
package com.vungle.ads;

import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public abstract class BaseAd {
    private static final AtomicInteger creatives = new AtomicInteger();

    final String placementId;
    BaseAdListener listener;
    private String creativeId;
    private boolean loaded;
    private boolean played;
    private boolean impressed;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    /**
     * adMarkup is ignored here; the Vungle SDK loads the bid's ad from it.
     */
    public void load(String adMarkup) {
        AdNetworkStandIn.post(() -> {
            BaseAdListener l = listener;
            VungleError error = null;
            if (!VungleAds.isInitialized()) {
                error = new VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK not initialized");
            } else if (AdNetworkStandIn.refuses(placementId)) {
                error = new VungleError(VungleError.NO_FILL, "No fill for " + placementId);
            }
            if (error != null) {
                loaded = false;
                if (l != null) {
                    l.onAdFailedToLoad(this, error);
                }
                return;
            }
            creativeId = "vungle-" + placementId + "-" + creatives.incrementAndGet();
            loaded = true;
            played = false;
            impressed = false;
            onLoaded();
            if (l != null) {
                l.onAdLoaded(this);
            }
        });
    }

    /** Called when a load succeeds, before the listener hears of it. */
    void onLoaded() {
    }

    public boolean canPlayAd() {
        return loaded && !played;
    }

    public String getCreativeId() {
        return creativeId;
    }

    boolean isLoaded() {
        return loaded;
    }

    /**
     * Nothing is shown here; the Vungle SDK opens a full-screen ad.
     */
    void playAd() {
        AdNetworkStandIn.post(() -> {
            BaseAdListener l = listener;
            if (!canPlayAd()) {
                if (l != null) {
                    l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded"));
                }
                return;
            }
            played = true;
            if (l != null) {
                l.onAdStart(this);
                l.onAdImpression(this);
            }
            AdNetworkStandIn.post(() -> {
                BaseAdListener ending = listener;
                if (ending instanceof RewardedAdListener) {
                    ((RewardedAdListener) ending).onAdRewarded(this);
                }
                if (ending != null) {
                    ending.onAdEnd(this);
                }
            });
        });
    }

    /** Start and impression of a loaded banner or native ad, once per load. */
    void reportImpression() {
        if (!loaded || impressed) {
            return;
        }
        impressed = true;
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onAdStart(this);
                listener.onAdImpression(this);
            }
        });
    }

    void reportClick() {
        if (loaded) {
            AdNetworkStandIn.post(() -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }
}
