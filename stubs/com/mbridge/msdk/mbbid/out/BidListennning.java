/*
 * Stand-in for the Mintegral SDK's BidListennning (sic): the answer to a client-side bid.
 */
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String msg);

    void onSuccessed(BidResponsed response);
}
