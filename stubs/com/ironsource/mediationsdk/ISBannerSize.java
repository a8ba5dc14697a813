/*
 * Stand-in for the IronSource SDK's ISBannerSize: a banner size in dp (BANNER is 320x50).
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    final int width;
    final int height;

    /**
     * Private here, unlike the SDK's ISBannerSize, whose constructor is public so that apps can
     * ask for a custom banner size.
     */
    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
