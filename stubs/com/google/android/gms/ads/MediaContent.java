/*
 * Stand-in for the Google Mobile Ads SDK's MediaContent: the media of a native ad (an image here,
 * no video) that a MediaView shows.
 */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    boolean hasVideoContent();

    Drawable getMainImage();
}
