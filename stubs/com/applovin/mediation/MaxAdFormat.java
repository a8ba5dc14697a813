/*
 * Stand-in for the AppLovin MAX SDK's MaxAdFormat: only the banner format is used. Its size is
 * 320x50 dp; the adaptive size keeps the given width and scales the height with it (50 dp per
 * 320 dp of width), between 50 and 90 dp.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);

    private final int width;
    private final int height;

    private MaxAdFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(width, height);
    }

    /** Adaptive size for the full width of the activity's screen. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return getAdaptiveSize(Math.round(metrics.widthPixels / metrics.density), activity);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        int adaptiveHeight = Math.max(height, Math.min(90, widthDp * height / width));
        return new AppLovinSdkUtils.Size(widthDp, adaptiveHeight);
    }
}
