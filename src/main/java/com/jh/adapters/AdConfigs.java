package com.jh.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告配置：广告位（AdConfig2）、广告位下的平台（AdPlatConfig）和 MAX/LevelPlay 子平台的虚拟id（VirtualIdConfig）。
 * The fields are read directly by the controllers and adapters, and are filled from the zones'
 * settings file (assets/ads_config.json) whose keys are these field names.
 */
public class AdConfigs {

    /** One ad zone: its type, timeouts, custom parameters and the platforms that serve it. */
    public static class AdConfig2 {
        /**
         * The empty defaults mean that a zone with keys missing from the file still has non-null
         * strings and collections.
         */
        public String adzId = "";
        /** 0 banner, 1 interstitial, 2 splash, 4 rewarded video. */
        public int adzType;
        /**
         * Joined with adzType to form the zone-kind key. For example, "INTERSTITAL" and 1 give
         * "INTERSTITAL_1".
         */
        public String adzCode = "";
        /** Request timeout in seconds. */
        public double skipOutTime;
        public int reqOpzRule;
        public int bannerType;
        /** "appKey,slotId" of Amazon APS, or empty. */
        public String amazonIds = "";
        public Map<String, String> customParams = new HashMap<>();
        /** Platform id (as text) to the highest revenue that is still reported. */
        public Map<String, Double> priceFilterMap = new HashMap<>();
        public List<AdPlatConfig> adPlatDistribConfigs = new ArrayList<>();
        /** Backup platforms, requested beside the price exploration. */
        public List<AdPlatConfig> outAdPlatDistribConfigs = new ArrayList<>();

        @Override
        public String toString() {
            return "AdConfig2{" + adzId + " type " + adzType + " code " + adzCode + "}";
        }
    }

    /** One platform of a zone. */
    public static class AdPlatConfig {
        /** Platform id, or a derived id such as 76001 (see PlatIdUtils). */
        public int platId;
        /** Comma list of the platform's ids, e.g. "unitId" or "appId,placementId". */
        public String adIdVals = "";
        /**
         * AdapterBase copies this as floorPrice and reports it as the price of non-bidding
         * adapters.
         */
        public double price;
        /** Lower wins between equal prices. */
        public int priority;
        public double percent;
        /** 1: floor platform. */
        public int ensure;
        /**
         * Left at 0 when the file does not set it.
         */
        public int floorBidGroup;
        /** 1: its price starts the exploration when none is saved. */
        public int initBidGroup;
        /** Seconds between two requests. */
        public double reqInter;
        /** Daily limits "request,return,show,click"; 0 or missing is no limit. */
        public String timesLimit = "";
    }

    /** A child network of a mediation platform (MAX, LevelPlay). */
    public static class VirtualIdConfig {
        /**
         * Plain data with no logic. Each field is filled from the key of the same name.
         */
        public int platformId;
        public int pPlatId;
        public int adzPlat;
        public String adzId = "";
        public String virId = "";
        public int bidding;
    }
}
