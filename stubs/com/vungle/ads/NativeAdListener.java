/*
 * Stand-in for the Vungle SDK's NativeAdListener: the BaseAdListener callbacks of this kind of ad.
 */
package com.vungle.ads;

public interface NativeAdListener extends BaseAdListener {
}
