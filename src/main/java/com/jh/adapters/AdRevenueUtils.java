/*
 * Supports revenue reporting for ads served through the AppLovin MAX SDK. getReportPid picks the
 * placement id to report from the ad's network name. For two of the networks it searches the ad
 * unit's virtual-id configs for an entry whose platform, parent platform and adzId all match, then
 * returns one comma-separated part of that entry's virId. For the other networks it uses the
 * network placement, in some cases with the adzType appended. needUpRevenue combines the revenue
 * precision with the isFacebook, isAmazon and isAdmob checks to decide which ads qualify.
 */
package com.jh.adapters;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.VirtualIdConfig;

public class AdRevenueUtils {

    /**
     * Precision labels compared against the value returned by MaxAd.getRevenuePrecision() in the
     * checks below.
     */
    private final static String TYPE_ESTIMATED = "estimated";
    private final static String TYPE_EXACT ="exact";
    private final static String TYPE_UNDEFINED ="undefined";
    private final static String TYPE_DEFINED ="publisher_defined";

    /**
     * Returns the second comma-separated part of virId from the first matching entry, in the map's
     * iteration order, or "" when no entry matches; for example, virId "a,b" yields "b".
     */
    private static String getAmazonReportPid(MaxAd ad, AdConfig2 adconfig, boolean isBidding, String adUnitId){
        String reportPid = "";
        // getVirIds can return null for a unit with no per-unit configs, and then the shared
        // maxChildConfigs map is searched instead.
        Map<String, VirtualIdConfig> maxVirids =com.jh.sdk.AdSdkManager.getInstance().getVirIds(adUnitId);
        if(maxVirids == null){
            maxVirids = com.jh.sdk.AdSdkManager.getInstance().maxChildConfigs;
        }
        // The parent platform is 760, or 859 when isBidding is true. A plat id matches its base or
        // any id whose value divided by 100 equals it, e.g. 82005 matches 820.
        int needPlatId = 760;
        if(isBidding){
            needPlatId = 859;
        }
        for(Map.Entry<String, VirtualIdConfig> entry : maxVirids.entrySet()){
            VirtualIdConfig idInfo = entry.getValue();
            // Besides the platform checks, adzId must equal the config's adzId, and virId must
            // contain a comma so that it can be split.
            if((idInfo.platformId == 820 || idInfo.platformId/100 == 820) && idInfo.adzId.equals(adconfig.adzId)
                    && (idInfo.pPlatId == needPlatId || idInfo.pPlatId/100 == needPlatId)
                    &&  idInfo.virId.contains(",")){
                String[] ids = idInfo.virId.split(",");
                reportPid = ids[1];
                break;
            }
        }

        return reportPid;
    }

    /**
     * Uses the same lookup and parent-platform rule as getAmazonReportPid, but accepts platform
     * 870 or 869 (or their /100 families) and takes the first comma-separated part of virId.
     */
    private static String getBidMachineReportPid(MaxAd ad, AdConfig2 adconfig, boolean isBidding, String adUnitId){
        String reportPid = "";
        Map<String, VirtualIdConfig> maxVirids =com.jh.sdk.AdSdkManager.getInstance().getVirIds(adUnitId);
        if(maxVirids == null){
            maxVirids = com.jh.sdk.AdSdkManager.getInstance().maxChildConfigs;
        }
        int needPlatId = 760;
        if(isBidding){
            needPlatId = 859;
        }
        for(Map.Entry<String, VirtualIdConfig> entry : maxVirids.entrySet()){
            VirtualIdConfig idInfo = entry.getValue();
            if(((idInfo.platformId == 870 || idInfo.platformId/100 == 870) || (idInfo.platformId == 869 || idInfo.platformId/100 == 869)) && idInfo.adzId.equals(adconfig.adzId)
                    && (idInfo.pPlatId == needPlatId || idInfo.pPlatId/100 == needPlatId)
                    &&  idInfo.virId.contains(",")){
                String[] ids = idInfo.virId.split(",");
                reportPid = ids[0];
                // An entry is accepted only when that part ends with "0" followed by adzType; for
                // adzType 2, "x02" is returned while "x12" is skipped and the loop continues,
                // giving "" if no entry qualifies.
                if(reportPid.endsWith("0" + adconfig.adzType)){
                    return reportPid;
                }
            }
        }

        return "";
    }

    /**
     * Checks the lower-cased network name in this order: bidmachine, amazon, then four networks
     * that append adzType (placement "abc" with adzType 1 gives "abc1"). Those four networks use
     * the plain placement when it is empty, as do all other networks.
     */
    public static String getReportPid(MaxAd ad, AdConfig2 adconfig, boolean isBidding){
        String reportPid = "";
        String networkName = ad.getNetworkName();
        String placement = ad.getNetworkPlacement();
        String adUnitId = ad.getAdUnitId();
        if(networkName.toLowerCase().contains("bidmachine")){
            reportPid = getBidMachineReportPid(ad, adconfig, isBidding, adUnitId);
        }else if(networkName.toLowerCase().contains("amazon")){
            reportPid = getAmazonReportPid(ad, adconfig, isBidding, adUnitId);
        }else if((networkName.toLowerCase().contains("chartboost") || networkName.toLowerCase().contains("ironsource") || networkName.toLowerCase().contains("verve") || networkName.toLowerCase().contains("hybid")) && !TextUtils.isEmpty(placement)){
            reportPid = placement + adconfig.adzType;
        }else {
            reportPid = placement;
        }
        return reportPid;
    }

    /**
     * Returns false for null and true for any exact-precision ad; otherwise only the three network
     * checks below can return true.
     */
    public static boolean needUpRevenue(MaxAd ad){
        if(ad == null){
            return false;
        }
        if(ad.getRevenuePrecision().equals(TYPE_EXACT)){
            return true;
        }
        if(isFacebook(ad)){
            return true;
        }
        if(isAmazon(ad)){
            return true;
        }

        if(isAdmob(ad)){
            return true;
        }
        return false;
    }

    /**
     * Needs both estimated precision and a network name containing facebook, ignoring case.
     */
    public static boolean isFacebook(MaxAd ad){
        if(ad == null){
            return false;
        }
        String networkName = ad.getNetworkName();
        if(ad.getRevenuePrecision().equals(TYPE_ESTIMATED) && networkName.toLowerCase().contains("facebook")){
            return true;
        }
        return false;
    }

    /**
     * Needs both publisher_defined precision and a network name containing amazon, ignoring case.
     */
    public static boolean isAmazon(MaxAd ad){
        if(ad == null){
            return false;
        }
        String networkName = ad.getNetworkName();
        if(ad.getRevenuePrecision().equals(TYPE_DEFINED) && networkName.toLowerCase().contains("amazon")){
            return true;
        }
        return false;
    }

    /**
     * Unlike the two checks above, this one ignores precision, so any network name containing
     * google qualifies.
     */
    public static boolean isAdmob(MaxAd ad){
        if(ad == null){
            return false;
        }
        String networkName = ad.getNetworkName();
        if(networkName.toLowerCase().contains("google")){
            return true;
        }
        return false;
    }
}
