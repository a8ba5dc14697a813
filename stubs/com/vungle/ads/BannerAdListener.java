/*
 * Stand-in for the Vungle SDK's BannerAdListener: the BaseAdListener callbacks of this kind of ad.
 */
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
