/*
 * Stand-in for the Vungle SDK's InterstitialAdListener: the BaseAdListener callbacks of this kind of ad.
 */
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
