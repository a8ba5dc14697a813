/*
 * Stand-in for the Mintegral SDK's MBRewardVideoHandler (rewarded video, waterfall). load() answers
 * on the main thread through the RewardVideoListener: loaded, or failed for a unit id the test
 * refuses (standin.AdNetworkStandIn). show() plays the loaded ad once: shown, then completed (the
 * reward) and closed; without a loaded ad it answers a show failure.
 */
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBRewardVideoHandler {
    final MBridgeIds ids;
    RewardVideoListener listener;
    private String requestId;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworkStandIn.post(() -> {
            RewardVideoListener l = listener;
            if (AdNetworkStandIn.refuses(ids.getUnitId())) {
                ready = false;
                if (l != null) {
                    l.onVideoLoadFail(ids, "no fill for unit " + ids.getUnitId());
                }
                return;
            }
            requestId = UUID.randomUUID().toString();
            ready = true;
            if (l != null) {
                l.onLoadSuccess(ids);
                l.onVideoLoadSuccess(ids);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        AdNetworkStandIn.post(() -> {
            RewardVideoListener l = listener;
            if (!ready) {
                if (l != null) {
                    l.onShowFail(ids, "no ad loaded");
                }
                return;
            }
            ready = false;
            if (l != null) {
                l.onAdShow(ids);
            }
            AdNetworkStandIn.post(() -> {
                RewardVideoListener end = listener;
                if (end != null) {
                    end.onVideoComplete(ids);
                    end.onEndcardShow(ids);
                    end.onAdClose(ids, new RewardInfo(true));
                }
            });
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : ids.getUnitId() + "_" + requestId;
    }
}
