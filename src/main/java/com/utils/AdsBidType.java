package com.utils;

/**
 * How an adapter gets its ad: WTF waterfall (configured price), C2S client-side bid, S2S
 * server-side bid.
 */
public enum AdsBidType {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    WTF,
    C2S,
    S2S
}
