package com.jh.utils;

import android.text.TextUtils;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.sdk.AdSdkManager;

import java.util.Map;

/**
 * 聚合平台（MAX、LevelPlay）子网络的上报id和虚拟id。
 */
public class BiddingReportHelper {
    private static final BiddingReportHelper instance = new BiddingReportHelper();

    public static BiddingReportHelper getInstance() {
        return instance;
    }

    /** The child placement that filled the ad, as reported. */
    public String getMaxBiddingReportPid(String networkName, String networkPlacement, AdConfig2 config, String unitId, boolean isBidding) {
        // Null and empty both become "", so callers never get null.
        return TextUtils.isEmpty(networkPlacement) ? "" : networkPlacement;
    }

    /** The virtual id config of a child placement of this MAX unit, or null. */
    public VirtualIdConfig getMaxVirIdsByUnitid(String childPid, String unitId) {
        return findVirIds(childPid, unitId);
    }

    public String getIrsBiddingReportPid(String networkName, String instanceId, AdConfig2 config, String unitId, boolean isVideo) {
        return TextUtils.isEmpty(instanceId) ? "" : instanceId;
    }

    public VirtualIdConfig getIrsVirIdsByUnitid(String childPid, String unitId) {
        return findVirIds(childPid, unitId);
    }

    private VirtualIdConfig findVirIds(String childPid, String unitId) {
        // No child id means no lookup.
        if (TextUtils.isEmpty(childPid)) {
            return null;
        }
        Map<String, VirtualIdConfig> virIds = AdSdkManager.getInstance().getVirIds(unitId);
        // For a unit with no map of its own, the children of all units are searched. A child id
        // registered under another unit can then be returned.
        if (virIds == null) {
            virIds = AdSdkManager.getInstance().maxChildConfigs;
        }
        return virIds.get(childPid);
    }
}
