package com.common.common.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.common.common.UserAppHelper;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts. Methods without a Context use UserAppHelper.getApplication().
 */
public class DevicesUtils {
    static final String KEY_DEVICE_ID = "COM_DEVICE_ID";

    /**
     * The app's device id, made once and kept in the settings file: the IMEI when byPhoneState
     * allows reading it, else the Android id, else a random UUID. Once stored it never changes,
     * whatever byPhoneState is.
     */
    public static synchronized String getUserDeviceId(boolean byPhoneState) {
        // Synchronized so two first calls cannot each make and store a different id.
        Context context = UserAppHelper.getApplication();
        // A stored id is returned as it is, even one made from a random UUID; byPhoneState matters
        // only on the first call.
        String id = SharedStoreHolder.getInstance().getString(context, KEY_DEVICE_ID, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = getImei(byPhoneState);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId();
        }
        if (TextUtils.isEmpty(id)) {
            // Last resort: 32 hex characters, the 36-character UUID without its four dashes.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Stored before returning, so later calls and later processes get the same id.
        SharedStoreHolder.getInstance().putString(context, KEY_DEVICE_ID, id);
        LogHelper.d("COM-DevicesUtils", "new device id:" + id);
        return id;
    }

    public static String getDeviceId() {
        return getUserDeviceId(false);
    }

    public static String getAndroidId() {
        return DeviceIdHelper.getInstance().getAndroidId(UserAppHelper.getApplication());
    }

    public static String getImei() {
        return getImei(true);
    }

    /**
     * The IMEI can be read only when byPhoneState is true, READ_PHONE_STATE is granted and the
     * system is older than Android 10; otherwise "".
     */
    public static String getImei(boolean byPhoneState) {
        // From Android 10 ordinary apps cannot read the IMEI, so those systems return before any
        // permission check or call.
        if (!byPhoneState || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        Context context = UserAppHelper.getApplication();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm == null ? null : tm.getImei();
        return imei == null ? "" : imei;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Build.getSerial needs a privileged permission since Android 10; without it the old field
     * (normally "unknown") is returned.
     */
    public static String getSerialNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Throws SecurityException without the needed permission; the catch then gives the
                // old field.
                return Build.getSerial();
            } catch (SecurityException e) {
                return Build.SERIAL;
            }
        }
        return Build.SERIAL;
    }

    /**
     * Hardware address of the wlan0 interface as "aa:bb:...", or "" when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is looked at; the first match ends the loop, with or without an
                // address.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x keeps leading zeros and prints a negative byte as two digits, e.g.
                    // (byte) -1 gives "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any exception while listing interfaces ends in the "" below.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when an su binary is present or the system is signed with test keys.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Only these fixed locations are checked; an su binary anywhere else is not found.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example "1080*2340"; width and height follow the current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Available and total memory in MB as "avail/total".
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes to MB by integer division, e.g. 3,221,225,472 bytes gives 3072.
        return (info.availMem / (1024 * 1024)) + "/" + (info.totalMem / (1024 * 1024));
    }
}
