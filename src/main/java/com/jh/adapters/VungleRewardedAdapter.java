/*
 * Rewarded-video adapter built on the Vungle SDK. startRequestAd reads the appId and placementId
 * from adIdVals and initialises the SDK through VungleSdkManager. On success, loadAd creates and
 * loads a RewardedAd. The shared listener maps SDK events onto the base adapter's notifications:
 * load becomes request success, impression becomes video start, reward becomes completion plus
 * reward, and end becomes close. startShowAd plays the ad on the UI thread only while isLoaded
 * reports it playable.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class VungleRewardedAdapter extends BaseVideoAdapter {

    public final static int ADPLAT_ID = 111;
    /**
     * Set by startRequestAd and later read by loadAd, so the request must come before any load.
     */
    private String placementId = null;
    private RewardedAd mRewardedAd;

    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Falls back to an empty creative id if the SDK passes no ad.
            String creativeId = baseAd != null ? baseAd.getCreativeId(): "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            //视频播放完毕
            notifyCloseVideoAd();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            //开始播放视频
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            //视频播放完成
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay "+ vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad "+ vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }
    };


    public VungleRewardedAdapter(Context context, AdConfig2 config,
                                 AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Vungle Video ";
        com.jh.utils.LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        String[] ids = adPlatConfig.adIdVals.split(",");
        // At least two parts are required; for example, "app,placement" gives appId "app" and
        // placementId "placement", and any extra parts are ignored.
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        placementId = ids[1];
        
        log("广告开始 appId：" + appId + " placementId:" + placementId);


        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The ad loads only after the SDK reports init success; an init failure fails the request
        // at once.
        VungleSdkManager.getInstance().initSDK(ctx, appId, new SdkManager.SdkInitListener(){

            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });
        
        return true;
    }

    @Override
    public boolean isLoaded() {
        return mRewardedAd != null && mRewardedAd.canPlayAd();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the UI runnable because the ad's state can change between
                // this call and the run.
                if (isLoaded()) {
                    mRewardedAd.play(ctx);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }
    
    /**
     * Each call replaces mRewardedAd with a new ad that uses a default AdConfig and the shared
     * listener, and then starts loading it.
     */
    private void loadAd(){
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(null);
    }
}
