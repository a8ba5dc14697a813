/*
 * Stand-in for the Mintegral SDK's MBBidRewardVideoHandler (rewarded video won through a bid).
 * loadFromBid(token) answers on the main thread through the RewardVideoListener: loaded, or failed
 * for an empty bid token or a unit id the test refuses (standin.AdNetworkStandIn). showFromBid()
 * plays the loaded ad once: shown, then completed (the reward) and closed; without a loaded ad it
 * answers a show failure.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBBidRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private String requestId;
    private boolean ready;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        AdNetworkStandIn.post(() -> {
            RewardVideoListener l = listener;
            if (TextUtils.isEmpty(token) || AdNetworkStandIn.refuses(ids.getUnitId())) {
                ready = false;
                if (l != null) {
                    l.onVideoLoadFail(ids, TextUtils.isEmpty(token) ? "empty bid token" : "no fill for unit " + ids.getUnitId());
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

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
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
