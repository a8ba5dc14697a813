package com.jh.sdk;

import android.app.Application;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.BaseAdsApplication;
import com.jh.adapters.SdkManager;
import com.jh.utils.LogUtils;
import com.jh.utils.PlatIdUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 启动各广告平台的SDK，并保存聚合平台子网络的虚拟id。
 * The networks to start are the settings' "networks": each names an SdkManager (started with its
 * app id) or a BaseAdsApplication network module (run when one of its platform ids is in a zone).
 * A class not in the build is skipped.
 */
public class AdSdkManager {
    private static final String TAG = "AdSdkManager ";
    private static final AdSdkManager instance = new AdSdkManager();

    /** All child networks of all MAX units, by child placement id. */
    public Map<String, VirtualIdConfig> maxChildConfigs = new HashMap<>();
    /**
     * Replaced whole by setVirIds and never merged.
     */
    private Map<String, Map<String, VirtualIdConfig>> virIdsByUnit = new HashMap<>();

    public static AdSdkManager getInstance() {
        return instance;
    }

    /** Child networks of one MAX unit by child placement id, or null. */
    public Map<String, VirtualIdConfig> getVirIds(String adUnitId) {
        return virIdsByUnit.get(adUnitId);
    }

    public void setVirIds(Map<String, Map<String, VirtualIdConfig>> virIds) {
        // The flat map merges every unit. If two units share a child placement id, the unit
        // visited last in HashMap order wins, so which one wins is not defined.
        Map<String, VirtualIdConfig> all = new HashMap<>();
        for (Map<String, VirtualIdConfig> unit : virIds.values()) {
            all.putAll(unit);
        }
        // The caller's map is kept as given. Later changes to it show in getVirIds but not in
        // maxChildConfigs.
        virIdsByUnit = virIds;
        maxChildConfigs = all;
    }

    public void initPlatformSDK(Application application) {
        // Collected once before the loop, from every zone, with derived ids cut to three digits.
        Set<Integer> platIds = configuredPlatIds();
        for (AdsManager.Network network : AdsManager.getInstance().getNetworks()) {
            Class<?> networkClass;
            try {
                // A network whose class is not in the build is skipped, and the rest still start.
                networkClass = Class.forName(network.className);
            } catch (ClassNotFoundException e) {
                LogUtils.LogDByDebug(TAG + "not in the build: " + network.className);
                continue;
            }
            try {
                // Checked first, so a class that is both kinds is started only as a module.
                if (BaseAdsApplication.class.isAssignableFrom(networkClass)) {
                    BaseAdsApplication module = (BaseAdsApplication) networkClass.getDeclaredConstructor().newInstance();
                    // A module starts only when a zone uses one of its platform ids.
                    if (serves(module.getPLAT_IDS(), platIds)) {
                        module.initAdsSdk(application, network.appId);
                    }
                } else if (SdkManager.class.isAssignableFrom(networkClass)) {
                    // The static getInstance is invoked with a null receiver. SdkManager networks
                    // start whenever their class is present, with no zone filter.
                    Method getInstance = networkClass.getMethod("getInstance");
                    ((SdkManager) getInstance.invoke(null)).initSDK(application, network.appId, null);
                }
            } catch (ReflectiveOperationException e) {
                // A failed lookup, constructor or getInstance call skips only this network.
                LogUtils.LogDByDebug(TAG + "cannot start " + network.className + ": " + e);
            }
        }
    }

    private static boolean serves(int[] moduleIds, Set<Integer> platIds) {
        // A module that declares no platform ids is started regardless of the zones.
        if (moduleIds == null || moduleIds.length == 0) {
            return true;
        }
        for (int id : moduleIds) {
            if (platIds.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private static Set<Integer> configuredPlatIds() {
        Set<Integer> ids = new HashSet<>();
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            addIds(ids, zone.adPlatDistribConfigs);
            addIds(ids, zone.outAdPlatDistribConfigs);
        }
        return ids;
    }

    private static void addIds(Set<Integer> ids, List<AdPlatConfig> configs) {
        if (configs == null) {
            return;
        }
        for (AdPlatConfig config : configs) {
            // For example, 76001 is recorded as 760.
            ids.add(PlatIdUtils.getRealPlatId(config.platId));
        }
    }
}
