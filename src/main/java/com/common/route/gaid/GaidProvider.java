package com.common.route.gaid;

/**
 * Google advertising id. initGaid blocks, so it runs off the main thread.
 */
public interface GaidProvider {
    String getGAID();

    /**
     * Call it from a background thread, because it blocks the caller.
     */
    void initGaid();
}
