/*
 * Stand-in for the Five SDK's FiveAdInterstitial: an interstitial of one slot (see
 * FullscreenAdStandIn for the answers).
 */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial extends FullscreenAdStandIn {
    private FiveAdInterstitialEventListener eventListener;

    public FiveAdInterstitial(Activity activity, String slotId) {
        super(slotId);
    }

    public void setEventListener(FiveAdInterstitialEventListener listener) {
        eventListener = listener;
    }

    @Override
    void started() {
        FiveAdInterstitialEventListener l = eventListener;
        if (l != null) {
            l.onFullScreenOpen(this);
            l.onImpression(this);
            l.onPlay(this);
        }
    }

    @Override
    void ended() {
        FiveAdInterstitialEventListener l = eventListener;
        if (l != null) {
            l.onViewThrough(this);
            l.onFullScreenClose(this);
        }
    }
}
