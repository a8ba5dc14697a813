/*
 * Stand-in for the Fyber SDK's VideoContentListener: progress and end of a shown video.
 */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDurationMs, int positionMs);

    void onCompleted();

    void onPlayerError();
}
