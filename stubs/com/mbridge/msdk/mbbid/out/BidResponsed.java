/*
 * Stand-in for the Mintegral SDK's BidResponsed: a won client-side bid, its token (loaded with
 * loadFromBid) and price. The win and loss notices, which the SDK sends to its server, are logged.
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

public class BidResponsed {
    private static final String TAG = "Mintegral-standin";

    private final String bidToken;
    private final String price;

    BidResponsed(String bidToken, String price) {
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public void sendWinNotice(Context context) {
        Log.d(TAG, "win notice " + bidToken + " price " + price);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.d(TAG, "loss notice " + bidToken + " (" + code + ")");
    }

    @Override
    public String toString() {
        return "BidResponsed{price=" + price + "}";
    }
}
