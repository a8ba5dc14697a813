/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdOptions: how native ads are made (image urls
 * only or drawables, one or several images, media shape, AdChoices corner).
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    final boolean returnUrlsForImageAssets;
    final boolean requestMultipleImages;
    final int mediaAspectRatio;
    final int adChoicesPlacement;

    private NativeAdOptions(Builder b) {
        returnUrlsForImageAssets = b.returnUrlsForImageAssets;
        requestMultipleImages = b.requestMultipleImages;
        mediaAspectRatio = b.mediaAspectRatio;
        adChoicesPlacement = b.adChoicesPlacement;
    }

    public static class Builder {
        private boolean returnUrlsForImageAssets;
        private boolean requestMultipleImages;
        private int mediaAspectRatio = NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN;
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setReturnUrlsForImageAssets(boolean value) {
            returnUrlsForImageAssets = value;
            return this;
        }

        public Builder setRequestMultipleImages(boolean value) {
            requestMultipleImages = value;
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            mediaAspectRatio = ratio;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
