/*
 * Stand-in for the Five SDK's FiveAdVideoReward: a rewarded video of one slot that rewards the
 * user when it has been watched, before it closes (see FullscreenAdStandIn for the answers).
 */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward extends FullscreenAdStandIn {
    private FiveAdVideoRewardEventListener eventListener;

    public FiveAdVideoReward(Activity activity, String slotId) {
        super(slotId);
    }

    public void setEventListener(FiveAdVideoRewardEventListener listener) {
        eventListener = listener;
    }

    @Override
    void started() {
        FiveAdVideoRewardEventListener l = eventListener;
        if (l != null) {
            l.onFullScreenOpen(this);
            l.onImpression(this);
            l.onPlay(this);
        }
    }

    @Override
    void ended() {
        FiveAdVideoRewardEventListener l = eventListener;
        if (l != null) {
            l.onViewThrough(this);
            l.onReward(this);
            l.onFullScreenClose(this);
        }
    }
}
