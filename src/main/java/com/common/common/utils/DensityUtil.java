package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

import track.NetworkMonitor;

/**
 * Mixed app and device helpers.
 */
public class DensityUtil {

    /**
     * Turns the network monitor on or off.
     */
    public static void setMonitorEnabled(boolean enabled) {
        NetworkMonitor.getInstance().setEnabled(enabled);
    }

    public static String getAppVersion(Context context) {
        return AppInfoUtils.getInstance().getVersionName(context);
    }

    /**
     * The Android API level, e.g. "35".
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * MD5 of the first signing certificate as lower-case hex, or "" when the package has none.
     */
    @SuppressWarnings("deprecation")
    public static String getPackageSignature(Context context) {
        try {
            // GET_SIGNATURES is deprecated (hence the suppression) but still fills signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed. An MD5 digest is 16 bytes, so the result is 32
            // hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value, e.g.
                // -1 as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including an unreadable package, gives "".
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Not available in this build: the hidden built-in strings are not decoded.
     */
    public static byte[] decode(String text) {
        // Every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("DensityUtil.decode is not available in this build");
    }

    /** Density-independent pixels to pixels on this device, rounded. */
    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds up to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap when the screen turns.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
