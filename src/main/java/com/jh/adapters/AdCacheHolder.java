package com.jh.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.jh.utils.LogUtils;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

/**
 * Holds one pending LevelPlay interstitial or rewarded-video load for a key and removes itself
 * from IronSourceAdsHolder when the load fails, returns null info, or the deadline passes.
 */
public class AdCacheHolder {
    private final String TAG = "IronSourceAds ";
    // Time in ms after which a pending cached request is dropped
    private final int DEADLINE_TIMEOUT = 50 * 1000;

    private String adsKey = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private LevelPlayAdInfo interAdInfo;
    private AdInfo videoAdInfo;
    private LevelPlayInterstitialAd levelPlayInterstitialAd;
    private boolean isLoadAds = false;
    private boolean isDeadLine;
    private double startRotaRequestTime = System.currentTimeMillis();

    /**
     * Runs on the main looper once the deadline passes. isDeadLine is set first so that later load
     * callbacks return early instead of caching into a removed entry.
     */
    private Runnable deadLineTimeOutRunnable = new Runnable() {
        public void run() {
            log("deanLineTimeOutRunnable");
            isDeadLine = true;
            removeCacheInstance();
            finishAds();

        }
    };


    /**
     * Only adzType 4 arms the deadline and registers the rewarded listener. With any other value
     * the holder never loads, never times out and is never removed by itself.
     */
    public AdCacheHolder(@NonNull String adsKey, int adzType) {
        log(" create Video timeOut IronSourceAds  adsKey " + adsKey + " adzType：" + adzType);
        this.adsKey = adsKey;
        if(adzType == AdsManager.ADZ_TYPE_VIDEO){
            putDeadLineTimeOutRunnable();
            // This sets the single IronSource-wide manual rewarded listener, so a newer holder
            // replaces the listener of an older one.
            IronSource.setLevelPlayRewardedVideoManualListener(rewardedVideoListener);
        }

    }

    /**
     * The deadline is armed before the listener is attached, so a load result reported during
     * setListener still finds a posted runnable to cancel.
     */
    public AdCacheHolder(@NonNull String adsKey, LevelPlayInterstitialAd levelPlayInterstitialAd) {
        log(" create Inter timeOut IronSourceAds  adsKey " + adsKey + " LevelPlayInterstitialAd：" + levelPlayInterstitialAd);
        putDeadLineTimeOutRunnable();
        this.adsKey = adsKey;
        this.levelPlayInterstitialAd = levelPlayInterstitialAd;
        levelPlayInterstitialAd.setListener(interstitialListener);
    }


    LevelPlayInterstitialAdListener interstitialListener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            LevelPlayInterstitialAdListener.super.onAdClicked(levelPlayAdInfo);
        }

        /**
         * Indicates that a LevelPlay Interstitial ad has been loaded and is ready to be displayed.
         *
         * @param adInfo Contains additional information about the relevant ad.
         */
        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
            log(" Inter onAdLoaded adInfo " + adInfo);
            // Results that arrive after the deadline are ignored because the entry has already
            // been removed from the manager.
            if (isDeadLine) return;
            onAdInterCache(adInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
            log(" onAdLoadFailed " + error.toString());
            if (isDeadLine) return;
            onAdCacheFail();
        }

        /**
         * Indicates that a LevelPlay Interstitial ad has been displayed successfully.
         *
         * @param adInfo Contains additional information about the relevant ad.
         */
        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            log("onAdDisplayed");


        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
            LevelPlayInterstitialAdListener.super.onAdInfoChanged(levelPlayAdInfo);
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
            LevelPlayInterstitialAdListener.super.onAdDisplayFailed(levelPlayAdError, levelPlayAdInfo);
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
            LevelPlayInterstitialAdListener.super.onAdClosed(levelPlayAdInfo);
        }
    };


    LevelPlayRewardedVideoManualListener rewardedVideoListener = new LevelPlayRewardedVideoManualListener() {

        /**
         * Called when Rewarded Video ad is ready to be shown.
         */
        @Override
        public void onAdReady(AdInfo adInfo) {
            log("Video onAdReady adInfo " + adInfo);
            if (isDeadLine) return;
            onAdVideoCache(adInfo);


        }

        /**
         * Called when Rewarded Video ad has failed to load
         */
        @Override
        public void onAdLoadFailed(IronSourceError error) {
            log("Video onAdLoadFailed " + error.toString());
            if (isDeadLine) return;
            onAdCacheFail();
        }

        /**
         * Called when Rewarded Video ad is opened and Ad Unit's view is visible on the screen
         */
        @Override
        public void onAdOpened(AdInfo adInfo) {
            log(" onAdOpened");
        }

        /**
         * Called when Rewarded Video ad is closed (Ad Unit's view is no longer visible)
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            log(" onAdClosed");
        }

        /**
         * Called when the user has earned the reward of a Rewarded Video ad
         */
        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            log(" onAdRewarded");
        }

        /**
         * Called when Rewarded Video ad was clicked.
         */
        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            log(" onAdClicked");
        }

        /**
         * Called when Rewarded Video ad failed to show.
         */
        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            log(" onAdShowFailed");
        }
    };

    /**
     * Each call posts one more copy. removeCallbacks later cancels every pending copy of this
     * runnable.
     */
    private void putDeadLineTimeOutRunnable() {
        handler.postDelayed(deadLineTimeOutRunnable, this.DEADLINE_TIMEOUT);
    }

    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        handler.removeCallbacks(deadLineTimeOutRunnable);
    }

    private void removeCacheInstance() {
        log(" removeCacheInstance ");
        IronSourceAdsHolder.removeIronSourceAds(adsKey);
    }


    private void finishAds() {
        log("finishAds");
        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd = null;
        }
    }

    /**
     * Cancels the deadline first so the timeout cannot run a second removal after this one.
     */
    private void onAdCacheFail() {
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }

    /**
     * A null result is treated as a failure, as in onAdVideoCache: the entry is removed and
     * isLoadAds stays false.
     */
    private void onAdInterCache(LevelPlayAdInfo adInfo) {
        log("onAdInterCache adInfo " + adInfo);
        removeDeadLineTimeOutRunnable();

        if (adInfo == null) {
            removeCacheInstance();
            return;
        }
        this.interAdInfo = adInfo;
        isLoadAds = true;
    }

    private void onAdVideoCache(AdInfo adInfo) {
        log("onAdVideoCache adInfo " + adInfo);
        removeDeadLineTimeOutRunnable();
        // A null video result is treated as a failure. isLoadAds stays false and videoAdInfo keeps
        // its previous value.
        if (adInfo == null) {
            removeCacheInstance();
        } else {
            this.videoAdInfo = adInfo;
            isLoadAds = true;
        }
    }

    public LevelPlayAdInfo getInterAdInfo() {
        return interAdInfo;
    }

    public AdInfo getVideoAdInfo() {
        return videoAdInfo;
    }


    /**
     * This returns null once the deadline has cleared the ad.
     */
    protected LevelPlayInterstitialAd getInterstitialAd() {
        return levelPlayInterstitialAd;
    }

    protected boolean isLoadAds() {
        return isLoadAds;
    }

    private void log(String content) {
        LogUtils.LogDByDebug(TAG + content);
    }


    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }
}
