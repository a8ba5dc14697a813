/*
 * Runs an IronSource demand-only rewarded video for one ad slot. startRequestAd reads an app key
 * and an instance id from the slot's comma-separated config and initializes the SDK through
 * IronSourceManager. When init succeeds, it asks the manager to load that instance with the shared
 * rewardedVideoListener. The listener turns SDK events into the base adapter's notify calls for
 * load success or failure, start, reward, click, show failure and close. startShowAd and isLoaded
 * both ask the SDK whether the stored instance id is available, so startRequestAd must have set
 * mInstanceID before either is useful.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jh.utils.LogUtils;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * IronSource 激励视频
 */
public class IronSourceRewardVideo extends BaseVideoAdapter {
    /**
     * Second config value. It is rewritten on every startRequestAd call and later read by the load
     * callback, startShowAd and isLoaded.
     */
    private String mInstanceID;
    private static final String TAG = "------Ironsource Video ";
    public static final int ADPLAT_ID = 647;

    public IronSourceRewardVideo(Context ctx, AdConfig2 config
            , AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must hold "appKey,instanceId". For example, "k1,i9" gives appKey "k1" and
        // mInstanceID "i9". A single value like "k1" yields one element, so the request is
        // refused.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if(keys.length < 2 ){
            return false;
        }
        String appKey = keys[0];
        // mInstanceID is assigned before the emptiness checks, so a request refused below still
        // replaces the previously stored id.
        mInstanceID = keys[1];
        log("广告开始 pid : "+ mInstanceID);
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)){
            return false;
        }
        // The cast assumes ctx is an Activity; any other Context type would throw
        // ClassCastException here.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        // When IronSourceManager reports mediation mode, this adapter declines before touching the
        // SDK.
        if (IronSourceManager.getInstance().isMediationMode()) {
            return false;
        }
        // Returns true as soon as init is started. Load success or failure arrives later through
        // rewardedVideoListener, once init succeeds and the instance is loaded.
        IronSourceManager.getInstance().initSDK(ctx, appKey, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                IronSourceManager.getInstance()
                        .loadRewardedVideo(mInstanceID, rewardedVideoListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    @Override
    public void onPause() {
        // IronSource's lifecycle hooks take the Activity, using the same cast as the request path.
        IronSource.onPause((Activity) ctx);
    }

    @Override
    public void onResume() {
        IronSource.onResume((Activity) ctx);
    }

    /**
     * Handed to IronSourceManager.loadRewardedVideo. Every callback receives the instance id
     * string, which is only logged.
     */
    private IronSourceManager.RewardedVideoListener rewardedVideoListener = new IronSourceManager.RewardedVideoListener() {
        @Override
        public void onAdFailedToLoad(int i, String s) {

        }

        /**
         * 激励广告加载成功
         */
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceID) {
            log("onRewardedVideoAdLoadSuccess:" + instanceID);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailedToShow(int i, String s) {

        }

        /**
         * 激励广告加载失败
         */
        @Override
        public void onRewardedVideoAdLoadFailed(String instanceID, IronSourceError error) {
            log("onRewardedVideoAdLoadFailed:" + instanceID + " error:" + error.getErrorMessage());
            // The SDK error message becomes the failure reason passed to the base adapter.
            notifyRequestAdFail(error.getErrorMessage());
        }

        /**
         * 激励广告展示
         */
        @Override
        public void onRewardedVideoAdOpened(String instanceID) {
            log("onRewardedVideoAdOpened:" + instanceID);
            notifyVideoStarted();
        }

        /**
         * 激励广告关闭
         */
        @Override
        public void onRewardedVideoAdClosed(String instanceID) {
            log("onRewardedVideoAdClosed:" + instanceID);
            notifyCloseVideoAd();
        }

        /**
         * 激励广告展示失败
         */
        @Override
        public void onRewardedVideoAdShowFailed(String instanceID, IronSourceError error) {
            log("onRewardedVideoAdShowFailed：:" + instanceID + " error:" + error.getErrorMessage());
            // A show failure reports the error code and message, then a close, so the caller
            // always sees the show end.
            notifyShowAdError(error.getErrorCode(),error.getErrorMessage());
            notifyCloseVideoAd();
        }

        /**
         * 激励广告允许激励
         */
        @Override
        public void onRewardedVideoAdRewarded(String instanceID) {
            log("onRewardedVideoAdRewarded:" + instanceID);
            // Completion is reported before the reward, and the reward carries an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        /**
         * 激励广告被点击
         */
        @Override
        public void onRewardedVideoAdClicked(String instanceID) {
            log("onRewardedVideoAdClicked:" + instanceID);

            notifyClickAd();
        }
    };

    @Override
    public void startShowAd() {

        log(" startShowAd");
        // Showing is skipped for a missing or finishing Activity. Inside the UI-thread task,
        // nothing is shown unless the instance is available, and any exception from the show call
        // is only logged.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
               if(IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID)){
                   try {
                       IronSource.showISDemandOnlyRewardedVideo(mInstanceID);
                   }catch (Exception e){
                       log("show error:"+e.toString());
                   }

               }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public boolean isLoaded() {
        // Asks the SDK each time for the current availability of mInstanceID rather than keeping a
        // local flag.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    /**
     * 日志输出
     * @param content 日志内容
     */
    private void log(String content) {
        // The log tag is the platform id followed by TAG. For example, platId 647 logs as
        // "647------Ironsource Video " plus the content.
        String tag = this.adPlatConfig.platId + TAG;
        LogUtils.LogDByDebug(tag + content);
    }

}
