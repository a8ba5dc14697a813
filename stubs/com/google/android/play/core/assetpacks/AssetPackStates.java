/*
 * Stand-in for Play Core's AssetPackStates (com.google.android.play.core.assetpacks): the answer to
 * a size query over several packs.
 */
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play Core's class, this one has no packStates() map of each pack's state.
 */
public class AssetPackStates {
    private final long totalBytes;

    AssetPackStates(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** Size of all the packs asked for, in bytes. */
    public long totalBytes() {
        return totalBytes;
    }
}
