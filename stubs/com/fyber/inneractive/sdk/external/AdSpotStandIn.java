/*
 * Stand-in helper (not an SDK type) for the Fyber SDK's ad spot: requestAd answers its listener:
 * failed before InneractiveAdManager is initialised, without a unit controller, or for a spot id
 * the test refuses (no fill); else loaded, with the controller selected. The loaded ad is shown
 * once, through the controller (InneractiveFullscreenUnitController.show).
 */
package com.fyber.inneractive.sdk.external;

import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

final class AdSpotStandIn implements InneractiveAdSpot {
    private static final AtomicInteger creatives = new AtomicInteger();

    private InneractiveMediationName mediationName;
    private InneractiveUnitController controller;
    private RequestListener listener;
    private String creativeId;
    private boolean ready;
    private boolean destroyed;

    @Override
    public boolean isReady() {
        return ready && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    public void setMediationName(InneractiveMediationName name) {
        mediationName = name;
    }

    @Override
    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        if (controller instanceof InneractiveFullscreenUnitController) {
            ((InneractiveFullscreenUnitController) controller).spot = this;
        }
    }

    @Override
    public InneractiveUnitController getSelectedUnitController() {
        return ready ? controller : null;
    }

    @Override
    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestAd(InneractiveAdRequest request) {
        AdNetworkStandIn.post(() -> {
            RequestListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            InneractiveErrorCode error = !InneractiveAdManager.wasInitialized() ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                    : controller == null ? InneractiveErrorCode.UNSPECIFIED
                    : AdNetworkStandIn.refuses(request.spotId) ? InneractiveErrorCode.NO_FILL : null;
            ready = error == null;
            if (error != null) {
                l.onInneractiveFailedAdRequest(this, error);
                return;
            }
            creativeId = "fyber-" + request.spotId + "-" + creatives.incrementAndGet();
            l.onInneractiveSuccessfulAdRequest(this);
        });
    }

    /** Takes the loaded ad for a show: its impression data, or null if none is ready. */
    ImpressionData takeAd() {
        if (!isReady()) {
            return null;
        }
        ready = false;
        return new ImpressionData(creativeId);
    }
}
