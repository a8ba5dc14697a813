/*
 * Stand-in for the Fyber SDK's InneractiveAdSpotManager: makes ad spots (AdSpotStandIn).
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new AdSpotStandIn();
    }
}
