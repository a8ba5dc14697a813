/*
 * Stand-in for the Fyber SDK's InneractiveFullScreenAdRewardedListener: told when the user earns
 * the reward.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
