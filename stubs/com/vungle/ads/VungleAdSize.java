/*
 * Stand-in for the Vungle SDK's VungleAdSize: the banner size (320x50 dp).
 */
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);

    final int width;
    final int height;

    private VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
