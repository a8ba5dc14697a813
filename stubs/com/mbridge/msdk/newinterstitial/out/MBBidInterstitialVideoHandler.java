/*
 * Stand-in for the Mintegral SDK's MBBidInterstitialVideoHandler (interstitial video won through
 * a bid). loadFromBid(token) answers on the main thread through the NewInterstitialListener:
 * loaded, or failed for an empty bid token or a unit id the test refuses
 * (standin.AdNetworkStandIn). showFromBid() plays the loaded ad once: shown, then completed and
 * closed; without a loaded ad it answers a show failure.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBBidInterstitialVideoHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private String requestId;
    private boolean ready;

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        AdNetworkStandIn.post(() -> {
            NewInterstitialListener l = listener;
            if (TextUtils.isEmpty(token) || AdNetworkStandIn.refuses(ids.getUnitId())) {
                ready = false;
                if (l != null) {
                    l.onResourceLoadFail(ids, TextUtils.isEmpty(token) ? "empty bid token" : "no fill for unit " + ids.getUnitId());
                }
                return;
            }
            requestId = UUID.randomUUID().toString();
            ready = true;
            if (l != null) {
                l.onLoadCampaignSuccess(ids);
                l.onResourceLoadSuccess(ids);
            }
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        AdNetworkStandIn.post(() -> {
            NewInterstitialListener l = listener;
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
                NewInterstitialListener end = listener;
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
}
