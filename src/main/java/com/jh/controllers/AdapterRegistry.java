package com.jh.controllers;

import com.jh.utils.PlatIdUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台id + 广告类型 -> 适配器类。
 * Every adapter of every network is named here by class name; each one's own static ids
 * (ADPLAT_ID, ADPLAT_C2S_ID, ADPLAT_S2S_ID) say which platform it serves. A class that is not in
 * the build resolves to no adapter, so a network joins by joining its files.
 */
public class AdapterRegistry {
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_INTERSTITIAL = 1;
    public static final int TYPE_SPLASH = 2;
    /**
     * Type 3 has no entry. Any type without a list resolves to no adapter.
     */
    public static final int TYPE_VIDEO = 4;

    private static final String PKG = "com.jh.adapters.";
    /**
     * An adapter serves a platform when any of these public static ids equals the real platform
     * id.
     */
    private static final String[] ID_FIELDS = {"ADPLAT_ID", "ADPLAT_C2S_ID", "ADPLAT_S2S_ID"};

    private static final Map<Integer, String[]> ADAPTERS = new HashMap<>();

    static {
        ADAPTERS.put(TYPE_BANNER, new String[]{
                "AppLovinMaxBannerAdapter", "BigoBannerAdapter", "GoogleNativeBannerAdapter",
                "InMobiNativeBannerS2sAdapter", "InmobiS2SBannerAdapter", "IronSourceBannerAdapter",
                "MaxBannerAdapter", "MaxC2SNativeBannerAdapter",
                // Two versions of plat 136: the first one in the build serves it.
                "MintegralNativeBannerAdapter", "MintegralS2SNativeBannerAdapter",
                "MintegralS2SBannerAdapter", "VungleNativeBannerAdapter", "VungleS2SBannerAdapter"});
        // Some video adapters are listed under both interstitial and video; the zone's type picks
        // which list is searched.
        ADAPTERS.put(TYPE_INTERSTITIAL, new String[]{
                "FiveInterstitialAdapter", "IronSourceInterstitialAdapter", "LevelPlayInterstitialAdapter",
                "MaxC2SInterstitialAdapter", "MintegralS2SInterstitialAdapter", "UnityInterstitialAdapter",
                // video adapters that serve interstitial zones
                "MintegralInterstitialVideoAdapter", "MintegralS2SInterToVideo", "UnityInterstitialVideo"});
        ADAPTERS.put(TYPE_VIDEO, new String[]{
                "FyberVideoAdapter", "IronSourceC2SRewardedVideoAdapter", "IronSourceRewardVideo",
                "LineVideoAdapter", "MaxRewardVideo", "MintegralC2SRewardVideoAdapter",
                "MintegralInterstitialVideoAdapter", "MintegralRewardVideoAdapter", "MintegralS2SInterToVideo",
                "MintegralS2SRewardVideoAdapter", "UnityInterstitialVideo", "UnityVideoAdapter",
                "VungleRewardedAdapter", "VungleS2SRewardedAdapter"});
        ADAPTERS.put(TYPE_SPLASH, new String[]{"MaxSplashAdapter", "VungleSplashAdapter"});
    }

    /** The adapter class for this zone type and (possibly derived) platform id, or null. */
    public static Class<?> getAdapterClass(int adzType, int platId) {
        String[] names = ADAPTERS.get(adzType);
        if (names == null) {
            return null;
        }
        // A derived platform id is mapped to its real id before matching, so one adapter serves
        // all of them.
        int realId = PlatIdUtils.getRealPlatId(platId);
        // List order decides: the first class in the build whose id matches wins.
        for (String name : names) {
            Class<?> adapterClass;
            try {
                adapterClass = Class.forName(PKG + name);
            } catch (ClassNotFoundException e) {
                // Class not in the build: the next name is tried.
                continue;
            }
            if (serves(adapterClass, realId)) {
                return adapterClass;
            }
        }
        return null;
    }

    private static boolean serves(Class<?> adapterClass, int realId) {
        for (String fieldName : ID_FIELDS) {
            try {
                // getField finds public fields only, inherited ones included; a non-public id
                // never matches.
                Field field = adapterClass.getField(fieldName);
                if (field.getInt(null) == realId) {
                    return true;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // this adapter has no id of that kind
            }
        }
        return false;
    }
}
