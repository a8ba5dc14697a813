/*
 * Stand-in for the IronSource SDK's Placement: the placement a rewarded video was shown under.
 */
package com.ironsource.mediationsdk.model;

/**
 * Only a name here; the SDK's Placement also carries the reward name and amount, each with a
 * getter.
 */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "Placement{" + placementName + "}";
    }
}
