/*
 * Stand-in for Amazon APS's DTBAdResponse: Amazon's bid for a slot, with its price (the slot's
 * price, standin.AdNetworkStandIn.price) and the payload the mediation side renders from.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String slotUuid;
    private final double price;
    private final String payload;

    DTBAdResponse(String slotUuid, double price, String payload) {
        this.slotUuid = slotUuid;
        this.price = price;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{" + slotUuid + ", price " + price + ", " + payload + "}";
    }
}
