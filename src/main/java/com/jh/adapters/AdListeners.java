package com.jh.adapters;

/**
 * What an adapter reports to the one who made it (the zone's controller). The four names are the
 * listener types of the adapter bases; they share AdapterListener.
 */
public class AdListeners {

    /**
     * Every callback passes the adapter, so one controller can listen to many adapters and tell
     * them apart.
     */
    public interface AdapterListener {
        void onAdLoaded(AdapterBase adapter);

        void onAdFailedToLoad(AdapterBase adapter, String error);

        /** A bidding adapter has its price (S2S/C2S bid answer). */
        void onAdBidPrice(AdapterBase adapter);

        void onAdStarted(AdapterBase adapter);

        void onAdClicked(AdapterBase adapter);

        void onAdClosed(AdapterBase adapter);

        void onAdShowFailed(AdapterBase adapter, int code, String message);
    }

    /** Banner adapters. */
    public interface AdListenerCallback extends AdapterListener {
    }

    public interface InterstitialAdListener2 extends AdapterListener {
    }

    public interface VideoAdListener extends AdapterListener {
        /**
         * AdapterBase forwards completion and reward only when the listener is a VideoAdListener.
         */
        void onVideoCompleted(AdapterBase adapter);

        void onVideoRewarded(AdapterBase adapter, String rewardName);
    }

    public interface SplashListener extends AdapterListener {
    }
}
