/*
 * Wraps one AppLovin MAX full-screen ad (interstitial, rewarded or app-open) and tracks whether
 * its load succeeds within a fixed deadline. Each constructor starts the deadline timer and
 * attaches the matching listener. A load callback then cancels the timer and either records the ad
 * or removes this wrapper's entry from MaxAdsHolder under adsKey. If the timer fires first,
 * isDeadLine is set, the entry is removed, and any later load results are ignored. Creative IDs
 * reported through MaxAdReviewListener are stored and passed on to an optional listener.
 */
package com.jh.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jh.utils.LogUtils;

public class MaxTimeOutAd implements MaxAdReviewListener {
    private final String TAG = "MaxTimeOutAds ";

    /**
     * 50 * 1000 = 50000 ms, since postDelayed takes milliseconds, so the deadline fires 50 seconds
     * after construction unless a load callback cancels it first.
     */
    private final int DEADLINE_TIMEOUT = 50 * 1000;
    private String adsKey = "";
    /**
     * Bound to the main looper, so the deadline runnable always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private MaxAppOpenAd maxAppOpenAd;

    private MaxAd adInfo;
    /**
     * Set only by the deadline runnable and never cleared. Once it is true, the load callbacks of
     * all three listeners return early, so a late load cannot mark this wrapper as loaded after
     * its holder entry is gone.
     */
    private boolean isDeadLine;
    /**
     * True only after a load delivers a non-null ad; a load failure sets it back to false.
     */
    private boolean isLoadAds = false;
    /**
     * Wall-clock milliseconds taken when the object is created, held as a double; callers can
     * replace it through the setter.
     */
    private double startRotaRequestTime = System.currentTimeMillis();

    /**
     * Used for app-open ads. Only the two load callbacks change state; the display, hide and click
     * callbacks only log.
     */
    private MaxAdListener hotSplashListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded hotSplashListener isDeadLine " + isDeadLine + maxAd);
            if (isDeadLine)
                return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");

        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");

        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");

        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed hotSplashListener maxError " + maxError + " isDeadLine " + isDeadLine);
            if (isDeadLine)
                return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");
        }
    };

    /**
     * Used for interstitial ads, with the same deadline check as the app-open listener.
     */
    private MaxAdListener intListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded intListener isDeadLine " + isDeadLine + " maxAd " + maxAd);
            if (isDeadLine)
                return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed intListener isDeadLine " + isDeadLine);
            if (isDeadLine)
                return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");
        }
    };

    /**
     * Used for rewarded ads; onUserRewarded only logs, and loading follows the same deadline
     * check.
     */
    private MaxRewardedAdListener videoListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
            log("onUserRewarded");
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded videoListener isDeadLine " + isDeadLine + " maxAd " + maxAd);
            if (isDeadLine)
                return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");

        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");

        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");

        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed videoListener isDeadLine " + isDeadLine);
            if (isDeadLine)
                return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");

        }
    };

    private void log(String msg) {
        LogUtils.LogDByDebug(TAG + msg);
    }

    /**
     * Runs only if no load result arrived within the deadline, because both onAdCache and
     * onAdCacheFail remove it from the handler.
     */
    private Runnable deadLineTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            log("deanLineTimeOutRunnable");
            isDeadLine = true;
            removeCacheInstance();
        }
    };


    /**
     * The timer is posted before the listener is attached, so the 50-second window starts here.
     * The ad must be non-null, or setListener throws a NullPointerException.
     */
    public MaxTimeOutAd(@NonNull String key, MaxInterstitialAd interstitialAd) {

        log(" create timeOut MaxAds  adsKey " + key + " interstitialAd：" + interstitialAd);
        this.adsKey = key;
        putDeadLineTimeOutRunnable();
        this.interstitialAd = interstitialAd;
        this.interstitialAd.setListener(intListener);

    }

    public MaxTimeOutAd(@NonNull String key, MaxRewardedAd rewardedAd) {

        log(" create timeOut MaxAds  adsKey " + key + " rewardedAd：" + rewardedAd);
        this.adsKey = key;
        putDeadLineTimeOutRunnable();
        this.rewardedAd = rewardedAd;
        this.rewardedAd.setListener(videoListener);

    }

    public MaxTimeOutAd(@NonNull String key, MaxAppOpenAd maxAppOpenAd) {

        log(" create timeOut MaxAds  adsKey " + key + " mMaxAppOpenAd：" + maxAppOpenAd);
        this.adsKey = key;
        putDeadLineTimeOutRunnable();
        this.maxAppOpenAd = maxAppOpenAd;
        this.maxAppOpenAd.setListener(hotSplashListener);

    }


    /**
     * Cancels the deadline first so it cannot later evict a loaded ad. A null ad removes the
     * holder entry as a failure would, but leaves isLoadAds and adInfo unchanged.
     */
    private void onAdCache(MaxAd maxAd) {

        log("onAdCache adInfo " + maxAd);
        removeDeadLineTimeOutRunnable();
        if (maxAd == null) {
            removeCacheInstance();
        } else {
            adInfo = maxAd;
            isLoadAds = true;
        }
    }

    /**
     * Cancels the deadline, clears the loaded flag and drops the holder entry, so this wrapper is
     * not reused after a failed load.
     */
    private void onAdCacheFail() {

        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }


    private void putDeadLineTimeOutRunnable() {
        handler.postDelayed(deadLineTimeOutRunnable, DEADLINE_TIMEOUT);
    }

    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        handler.removeCallbacks(deadLineTimeOutRunnable);
    }

    /**
     * Every end path without a usable ad reaches this method: the deadline, a load failure and a
     * null loaded ad.
     */
    private void removeCacheInstance() {
        log("removeCacheInstance ");
        MaxAdsHolder.removeMaxAds(adsKey);
    }

    /**
     * Stays null until a load delivers a non-null ad before the deadline.
     */
    protected MaxAd getAdInfo() {
        return adInfo;
    }

    protected boolean isLoadAds() {
        return isLoadAds;
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }

    public MaxAppOpenAd getMaxAppOpenAd() {
        return maxAppOpenAd;
    }

    private MaxAdReviewListener maxAdReviewListener;
    private String creativeId;

    /**
     * Stores the ID first, so getCreativeId returns it even when no listener is set, and then
     * forwards it if a listener is present.
     */
    @Override
    public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
        setCreativeId(creativeId);
        if (null != maxAdReviewListener) {
            maxAdReviewListener.onCreativeIdGenerated(creativeId, ad);
        }
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * 设置creativeID 监听
     *
     * @param maxAdReviewListener
     */
    public void setMaxAdReviewListener(MaxAdReviewListener maxAdReviewListener) {
        // Passing null stops the forwarding, but creative IDs are still stored.
        this.maxAdReviewListener = maxAdReviewListener;
    }
}
