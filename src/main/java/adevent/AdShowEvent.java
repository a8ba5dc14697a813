package adevent;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * The game reports every shown ad as "ad_show" with its "ad_type" (e.g. banner, inters, video).
 * Statistics count each ad type as its own event.
 */
public class AdShowEvent {
    static final String AD_SHOW = "ad_show";

    /**
     * An ad show without an ad type cannot be counted and is dropped.
     */
    public static boolean isFiltered(String eventId, HashMap<String, Object> properties) {
        // True only for an ad show whose ad_type is missing or empty; every other event passes.
        return AD_SHOW.equals(eventId) && TextUtils.isEmpty(adType(properties));
    }

    /**
     * "ad_show" becomes "ad_show_<ad_type>"; other events keep their id.
     */
    public static String resolveEventId(String eventId, HashMap<String, Object> properties) {
        if (AD_SHOW.equals(eventId) && !TextUtils.isEmpty(adType(properties))) {
            // Example: ad_type "video" gives "ad_show_video"; a non-text value is used through
            // toString, so 3 gives "ad_show_3".
            return AD_SHOW + "_" + adType(properties);
        }
        return eventId;
    }

    /**
     * A missing key gives null, which the callers treat like an empty type.
     */
    private static String adType(HashMap<String, Object> properties) {
        Object type = properties.get("ad_type");
        return type == null ? null : type.toString();
    }
}
