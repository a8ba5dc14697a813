/*
 * Stand-in for the Mintegral SDK's BannerSize: the size type and width/height a banner is made
 * for.
 */
package com.mbridge.msdk.out;

public class BannerSize {
    final int type;
    final int width;
    final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height + " (type " + type + ")";
    }
}
