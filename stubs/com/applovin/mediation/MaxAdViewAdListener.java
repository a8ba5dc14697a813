/*
 * Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener: the banner view's listener.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
