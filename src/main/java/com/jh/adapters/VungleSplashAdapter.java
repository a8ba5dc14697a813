/*
 * Uses a Vungle interstitial as a splash ad that plays as soon as it loads. startRequestAd reads
 * an app id and a placement id, and loadAd starts loading an InterstitialAd for that placement.
 * When onAdLoaded fires, it reports success and calls startShowAd, which plays the ad on the UI
 * thread if it can be played. The listener maps end, click, impression and failure events to the
 * base class notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtils;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.SplashListener;

/**
 * vungle的开屏广告
 */
public class VungleSplashAdapter extends BaseSplashAdapter {
    // 广告平台id
    public static final int ADPLAT_ID = 111;
    private static final String TAG = "------Vungle Splash ";


    /**
     * Replaced on every loadAd call; isLoaded and showSplashAd both read it.
     */
    private InterstitialAd mInterstitialAd;
    private String mPid;

    public VungleSplashAdapter(ViewGroup viewGroup, Context context, AdConfig2 config,
                               AdPlatConfig platConfig, SplashListener listener) {
        super(viewGroup, context, config, platConfig, listener);
    }


    private void loadAd() {
        // Only the placement id is passed to the ad, and the app id parsed in startRequestAd is
        // not used here.
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(null);
    }


    @Override
    public boolean isLoaded() {
        return (mInterstitialAd != null && mInterstitialAd.canPlayAd());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so it must be an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // For "7,8", appId is "7" and the placement is "8"; for "7," the split yields one entry,
        // so the method returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        mPid = ids[1];
        log("广告开始 appId：" + appId + " placementId:" + mPid);
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }
        loadAd();
        return true;
    }

    @Override
    public void startShowAd() {
        // Only null is checked here, and the cast below requires ctx to be an Activity.
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });

    }

    private void showSplashAd() {
        // If the ad cannot be played, nothing happens and no callback is sent.
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClick ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoad ");
            String creativeId = "";
            // The creative id stays an empty string when baseAd is null.
            if(baseAd != null){
                creativeId = baseAd.getCreativeId();
            }
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
            // The ad is shown straight after loading, with no separate call from the caller.
            startShowAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            log("onAdFailedToLoad " + error.getErrorMessage());
            notifyRequestAdFail(error.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError error) {
            log("onAdFailedToPlay " + error.getErrorMessage());
            // The Vungle error code and message are forwarded, and then a close is reported.
            notifyShowAdError(error.getCode(), error.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }
    };

}
