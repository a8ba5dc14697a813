/*
 * Shows a Unity Ads placement through the video adapter interface. startRequestAd takes an app key
 * and a placement id from config, initializes the SDK through UnitySdkInitializer, and loads the
 * placement. The load listener sets adLoaded and reports success once per load. startShowAd shows
 * the placement with the show listener, which reports start, click, reward and close; the reward
 * is granted only if the show actually started. adLoaded is cleared on show, timeout and cleanup,
 * so isLoaded turns false once an ad has been used.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedStoreHolder;
import com.jh.utils.LogUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * Unity 插屏转视频广告
 */
public class UnityInterstitialVideo extends BaseVideoAdapter {
    // 日志打印的标记
    public static final String TAG = "------Unity Inters To Video ";


    // 广告的id
    private String placementId = null;

    // 插屏视频是否加载了
    private boolean adLoaded = false;

    public static final int ADPLAT_ID = 244;

    /**
     * Set true only by onUnityAdsShowStart. It is cleared before each show and on show failure,
     * and it gates the completion and reward notifications.
     */
    private volatile boolean canReportVideoComplete = false;

    /**
     * 插屏广告的上下文对象
     *
     * @param ctx
     * @param config
     * @param platConfig
     */
    public UnityInterstitialVideo(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }


    @Override
    public int getShowOutTime() {
        // 未设置展示标记时，展示超时改为60秒
        if (SharedStoreHolder.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)) {
            return super.getShowOutTime();
        } else {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
    }

    /**
     * 开始请求广告
     */
    @Override
    public boolean startRequestAd() {
        String[] keys = adPlatConfig.adIdVals.split(",");
        // Two comma-separated values are required. Only placementId is checked for emptiness;
        // appKey goes to initSDK as it is.
        if (keys.length < 2) {
            return false;
        }
        String appKey = keys[0];
        placementId = keys[1];
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        UnitySdkInitializer.getInstance().initSDK(ctx, appKey, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:" + placementId);
                // 开始请求这个广告
                adLoaded = false;
                UnityAds.load(placementId, unityAdsLoadListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    /**
     * 关于unity的请求回调信息
     */
    private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // Extra load callbacks while adLoaded is already true are ignored, so success is
            // notified at most once per load.
            if (!adLoaded) {
                adLoaded = true;
                // 表示广告能展示
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            // The SDK message becomes the failure reason; the error enum is only logged.
            notifyRequestAdFail(message);
        }
    };


    /**
     * 页面展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                // Reset on the UI thread just before the show, so a completion can only be
                // rewarded after this show has started.
                canReportVideoComplete = false;
                UnityAds.show((Activity) ctx, placementId, unityAdsShowListener);
            }
        });
        // Cleared right away on the calling thread, before the queued show runs, so isLoaded
        // already returns false while the ad is being shown.
        adLoaded = false;
    }


    /**
     * 关于unity广告展示的回调
     */
    private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + placementId);
            // The completion state is not inspected. Any completion after a started show counts as
            // completed and rewarded, with an empty reward string, and a close is always sent.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            canReportVideoComplete = false;
            // The error code passed is always 0, and a close follows so the caller sees the show
            // end.
            notifyShowAdError(0,message);
            notifyCloseVideoAd();
        }
    };

    /**
     * 开发者回收资源的操作
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // adLoaded is cleared only while the Activity is usable. A null or finishing context
        // leaves the flag unchanged.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    /**
     * 广告是否可以展示
     */
    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    /**
     * 广告请求超时
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        // adLoaded is cleared before finish() so isLoaded reports false after a timeout.
        finish();
    }

    /**
     * 日志输出
     *
     * @param content 日志内容
     */
    private void log(String content) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + content);
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
