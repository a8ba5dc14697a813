/*
 * Stand-in for the Vungle SDK's InterstitialAd: a full-screen ad of one placement (see BaseAd).
 */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void play(Context context) {
        playAd();
    }
}
