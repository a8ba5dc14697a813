/*
 * Holds MaxTimeOutAd objects in a static thread-safe map keyed by id, so an ad stored by one
 * caller can be looked up or removed by another using that id.
 */
package com.jh.adapters;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MaxAdsHolder {

    /**
     * Returns null for a null or empty id as well as for an id that has no entry.
     */
    public static MaxTimeOutAd getMaxAds(String id) {
        if(TextUtils.isEmpty(id)){
            return null;
        }
       return maxAdsConcurrentHashMap.get(id);
    }

    private static final ConcurrentHashMap<String, MaxTimeOutAd> maxAdsConcurrentHashMap = new ConcurrentHashMap<>();

    public static void putMaxAds(String id , MaxTimeOutAd ad){
        if(TextUtils.isEmpty(id) || ad == null ){
            return;
        }
        maxAdsConcurrentHashMap.put(id,ad);
    }
    public static void removeMaxAds(String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        maxAdsConcurrentHashMap.remove(id);
    }

}
