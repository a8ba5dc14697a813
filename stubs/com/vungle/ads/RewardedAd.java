/*
 * Stand-in for the Vungle SDK's RewardedAd: a full-screen ad of one placement that rewards the
 * user before it ends (see BaseAd).
 */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void play(Context context) {
        playAd();
    }
}
