/*
 * Keeps a process-wide map from string id to AdCacheHolder, so one caller can store a cached ad
 * and another can later fetch or remove it by the same id.
 */
package com.jh.adapters;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class IronSourceAdsHolder {

    public static AdCacheHolder getIronSourceAds(String id) {
        if(TextUtils.isEmpty(id)){
            return null;
        }
        return ironSourceAdsConcurrentHashMap.get(id);
    }

    /**
     * The static ConcurrentHashMap lets any thread call these methods. The empty-id and null-ad
     * guards keep null keys and null values out, which ConcurrentHashMap rejects.
     */
    private static final ConcurrentHashMap<String, AdCacheHolder> ironSourceAdsConcurrentHashMap = new ConcurrentHashMap<>();

    public static void putIronSourceAds(String id , AdCacheHolder ad){
        if(TextUtils.isEmpty(id) || ad == null ){
            return;
        }
        ironSourceAdsConcurrentHashMap.put(id,ad);
    }

    public static void removeIronSourceAds(String id){
        if(TextUtils.isEmpty(id) ){
            return;
        }
        ironSourceAdsConcurrentHashMap.remove(id);
    }
}
