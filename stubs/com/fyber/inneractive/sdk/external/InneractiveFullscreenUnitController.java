/*
 * Stand-in for the Fyber SDK's InneractiveFullscreenUnitController: shows its spot's loaded ad
 * once, as a 30 s video: impression (with the creative id) and progress 0, then on a later turn of
 * the main loop progress to the end, completed, the reward and dismissed. Without a ready ad it
 * reports the error state.
 */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {
    static final int DURATION_MS = 30_000;

    AdSpotStandIn spot;
    private final List<InneractiveFullscreenVideoContentController> contents = new ArrayList<>();
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contents.add(controller);
    }

    public void show(Activity activity) {
        ImpressionData impression = spot == null ? null : spot.takeAd();
        AdNetworkStandIn.post(() -> {
            if (impression == null) {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad not ready"));
                }
                return;
            }
            progress(0);
            if (eventsListener != null) {
                eventsListener.onAdImpression(spot, impression);
            }
            AdNetworkStandIn.post(() -> {
                progress(DURATION_MS);
                for (InneractiveFullscreenVideoContentController content : contents) {
                    if (content.listener != null) {
                        content.listener.onCompleted();
                    }
                }
                if (rewardedListener != null) {
                    rewardedListener.onAdRewarded(spot);
                }
                if (eventsListener != null) {
                    eventsListener.onAdDismissed(spot);
                }
            });
        });
    }

    private void progress(int positionMs) {
        for (InneractiveFullscreenVideoContentController content : contents) {
            if (content.listener != null) {
                content.listener.onProgress(DURATION_MS, positionMs);
            }
        }
    }
}
