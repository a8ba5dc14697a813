/*
 * Stand-in for the Vungle SDK's RewardedAdListener: a rewarded ad's callbacks, with the reward.
 */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
