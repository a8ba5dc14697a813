/*
 * Stand-in for Amazon APS's AdMob adapter class APSAdMobCustomBannerEvent: the app only names the
 * class, as the key of the Amazon banner extras it adds to an AdMob request.
 */
package com.amazon.admob_adapter;

public class APSAdMobCustomBannerEvent {
}
