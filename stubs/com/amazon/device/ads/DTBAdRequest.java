/*
 * Stand-in for Amazon APS's DTBAdRequest: a bid request for the sizes set. loadAd answers on the
 * main thread: failure before AdRegistration is started, without sizes, or for a slot the test
 * refuses; else success with a bid priced at the slot's price.
 */
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public class DTBAdRequest {
    private static final AtomicInteger bids = new AtomicInteger();

    private List<DTBAdSize> sizes = Collections.emptyList();

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> asked = sizes;
        AdNetworkStandIn.post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("SDK not initialized"));
                return;
            }
            if (asked.isEmpty()) {
                callback.onFailure(new AdError("No ad size"));
                return;
            }
            String slot = asked.get(0).getSlotUuid();
            if (AdNetworkStandIn.refuses(slot)) {
                callback.onFailure(new AdError("No fill for " + slot));
                return;
            }
            callback.onSuccess(new DTBAdResponse(slot, AdNetworkStandIn.price(slot),
                    "aps-bid-" + bids.incrementAndGet() + "-" + asked.get(0)));
        });
    }
}
