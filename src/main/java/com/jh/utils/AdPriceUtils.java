package com.jh.utils;

import com.applovin.mediation.MaxAd;
import com.jh.adapters.AdConfigs.AdConfig2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 价格相关：请求间隔、子网络名到平台id、收益上报过滤。
 */
public class AdPriceUtils {
    private static final AdPriceUtils instance = new AdPriceUtils();

    /** Child network names reported by MAX/LevelPlay, lower case, to platform ids. */
    private static final Map<String, Integer> NETWORK_PLAT_IDS = new HashMap<>();

    static {
        // Keys must stay lower case, because the lookup lower-cases the name. Several names may
        // share one platform id.
        NETWORK_PLAT_IDS.put("applovin", 760);
        NETWORK_PLAT_IDS.put("applovin_exchange", 805);
        NETWORK_PLAT_IDS.put("google admob", 108);
        NETWORK_PLAT_IDS.put("google ad manager", 807);
        NETWORK_PLAT_IDS.put("mintegral", 789);
        NETWORK_PLAT_IDS.put("ironsource", 647);
        NETWORK_PLAT_IDS.put("unity ads", 642);
        NETWORK_PLAT_IDS.put("vungle", 111);
        NETWORK_PLAT_IDS.put("liftoff monetize", 111);
        NETWORK_PLAT_IDS.put("inmobi", 331);
        NETWORK_PLAT_IDS.put("bigo ads", 154);
        NETWORK_PLAT_IDS.put("line", 141);
        NETWORK_PLAT_IDS.put("fyber", 678);
        NETWORK_PLAT_IDS.put("dt exchange", 678);
        NETWORK_PLAT_IDS.put("amazon", 820);
    }

    /** Last request time (ms) per platform, type and zone. */
    private final Map<String, Long> lastRequestTimes = new HashMap<>();

    public static AdPriceUtils getInstance() {
        return instance;
    }

    /**
     * True when reqInterSeconds have passed since the last request of this platform for this zone
     * (then this call counts as the new request).
     */
    public synchronized boolean canReqInterAd(int platId, int type, String adzId, int reqInterSeconds) {
        // One key per platform, type and zone, e.g. 760, 2, "a1" gives "760_2_a1".
        String key = platId + "_" + type + "_" + adzId;
        long now = System.currentTimeMillis();
        Long last = lastRequestTimes.get(key);
        // The first request for a key always passes, and reqInterSeconds of 0 or less means no
        // interval. The 1000L keeps the multiplication in long, e.g. 30 s is 30000 ms.
        if (last != null && reqInterSeconds > 0 && now - last < reqInterSeconds * 1000L) {
            return false;
        }
        // Only a granted request restarts the interval. Refused ones leave the old time in place.
        lastRequestTimes.put(key, now);
        return true;
    }

    /** Platform id of a child network name, 0 when unknown. */
    public static int getAdzPlatByName(String networkName) {
        if (networkName == null) {
            return 0;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language.
        Integer platId = NETWORK_PLAT_IDS.get(networkName.toLowerCase(Locale.ROOT));
        return platId == null ? 0 : platId;
    }

    /** False when the zone caps this platform's revenue (priceFilterMap) and the revenue is above. */
    public static boolean canReportPurchase(double revenue, int platId, Map<String, Double> priceFilterMap) {
        if (priceFilterMap == null) {
            return true;
        }
        // Caps are keyed by the platform id as text, e.g. "760". Revenue equal to the cap is still
        // reported.
        Double cap = priceFilterMap.get(String.valueOf(platId));
        return cap == null || revenue <= cap;
    }

    /** Platform that filled a MAX ad. */
    public static int getMaxPriceSuccessPlat(MaxAd ad, AdConfig2 config, boolean isBidding) {
        return ad == null ? 0 : getAdzPlatByName(ad.getNetworkName());
    }

    public static int getAdmobBannerBottomMargin() {
        return 0;
    }
}
