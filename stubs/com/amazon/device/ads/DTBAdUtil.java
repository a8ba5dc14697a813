/*
 * Stand-in for Amazon APS's DTBAdUtil: the extras an AdMob request carries for an Amazon slot
 * (slot id, and the size for banners).
 */
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {

    public static Bundle createAdMobBannerRequestBundle(String slotUuid, int width, int height) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUuid);
        bundle.putInt("amazon_custom_event_width", width);
        bundle.putInt("amazon_custom_event_height", height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUuid) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUuid);
        return bundle;
    }
}
