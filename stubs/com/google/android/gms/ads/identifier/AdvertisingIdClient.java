/*
 * Stand-in for Google Play services' advertising id client (play-services-ads-identifier):
 * the device's advertising id is made once (a random UUID) and kept in the stand-in's own
 * preferences, as Play services keeps one id per device. Like the real client it refuses the
 * main thread, since the call blocks.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // This stub keeps the id in app preferences, so clearing app data renews it; Play services
        // keeps one per device.
        SharedPreferences prefs = context.getSharedPreferences("gms_ads_identifier_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).commit();
        }
        Info info = new Info(id, prefs.getBoolean("limit_ad_tracking", false));
        Log.d("AdvertisingId-standin", "getAdvertisingIdInfo " + id);
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
