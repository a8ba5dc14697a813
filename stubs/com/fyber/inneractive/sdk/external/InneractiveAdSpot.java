/*
 * Stand-in for the Fyber SDK's InneractiveAdSpot: where an ad is requested and held; its request
 * listener hears the answer on the main thread. Spots come from InneractiveAdSpotManager.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {
    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    boolean isReady();

    void destroy();

    void setMediationName(InneractiveMediationName name);

    void addUnitController(InneractiveUnitController controller);

    InneractiveUnitController getSelectedUnitController();

    void setRequestListener(RequestListener listener);

    void requestAd(InneractiveAdRequest request);
}
