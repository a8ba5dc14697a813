/*
 * Stand-in for the Mintegral SDK's MBBidNewInterstitialHandler (interstitial won through a bid): it
 * answers as MBBidInterstitialVideoHandler does (loadFromBid, showFromBid, NewInterstitialListener).
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends MBBidInterstitialVideoHandler {

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
