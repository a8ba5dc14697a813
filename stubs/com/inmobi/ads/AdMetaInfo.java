/*
 * Stand-in for the InMobi SDK's AdMetaInfo: facts of a loaded ad (its creative id).
 */
package com.inmobi.ads;

import java.util.concurrent.atomic.AtomicInteger;

public class AdMetaInfo {
    private static final AtomicInteger creatives = new AtomicInteger();

    private final String creativeId;

    AdMetaInfo(long placementId) {
        creativeId = "inmobi-" + placementId + "-" + creatives.incrementAndGet();
    }

    public String getCreativeID() {
        return creativeId;
    }
}
