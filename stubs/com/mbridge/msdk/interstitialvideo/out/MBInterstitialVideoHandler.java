/*
 * Stand-in for the Mintegral SDK's MBInterstitialVideoHandler (interstitial video, waterfall).
 * load() answers on the main thread through the InterstitialVideoListener: loaded, or failed for a
 * unit id the test refuses (standin.AdNetworkStandIn). show() plays the loaded ad once: shown, then
 * completed and closed; without a loaded ad it answers a show failure.
 */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBInterstitialVideoHandler {
    private final MBridgeIds ids;
    private InterstitialVideoListener listener;
    private String requestId;
    private boolean ready;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworkStandIn.post(() -> {
            InterstitialVideoListener l = listener;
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
            InterstitialVideoListener l = listener;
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
                InterstitialVideoListener end = listener;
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
