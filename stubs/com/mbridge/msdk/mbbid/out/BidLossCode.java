/*
 * Stand-in for the Mintegral SDK's BidLossCode: why a bid lost, sent with the loss notice.
 */
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private final int code;
    private final String reason;

    private BidLossCode(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode(102, "bid price not highest");
    }

    @Override
    public String toString() {
        return code + " " + reason;
    }
}
