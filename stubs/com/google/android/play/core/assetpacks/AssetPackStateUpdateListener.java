/*
 * Stand-in for Play Core's asset pack listener (com.google.android.play.core.assetpacks): told each
 * state a requested pack reaches, on the main thread.
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
