/*
 * Stand-in for the Five SDK's FiveAdInterstitialEventListener: what happens to a shown
 * interstitial, on the main thread.
 */
package com.five_corp.ad;

public interface FiveAdInterstitialEventListener {
    void onImpression(FiveAdInterstitial ad);

    void onClick(FiveAdInterstitial ad);

    void onFullScreenOpen(FiveAdInterstitial ad);

    void onFullScreenClose(FiveAdInterstitial ad);

    void onPlay(FiveAdInterstitial ad);

    void onPause(FiveAdInterstitial ad);

    void onViewThrough(FiveAdInterstitial ad);

    void onViewError(FiveAdInterstitial ad, FiveAdErrorCode errorCode);
}
