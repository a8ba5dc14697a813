/*
 * Stand-in for the Mintegral SDK's MBBidRewardVideoHandler (rewarded video won through a bid): the
 * waterfall handler's behaviour (see MBRewardVideoHandler), loaded from a bid token; an empty token
 * fails to load.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;

import standin.AdNetworkStandIn;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        if (!TextUtils.isEmpty(token)) {
            load();
            return;
        }
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onVideoLoadFail(ids, "empty bid token");
            }
        });
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void showFromBid() {
        show();
    }
}
