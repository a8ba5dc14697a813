/*
 * Requests and shows a Unity Ads interstitial for a placement taken from the configured ids.
 * startRequestAd splits adIdVals into a game id and placement id, initialises the SDK through
 * UnitySdkInitializer and loads the placement once init succeeds. The adLoaded flag is set by the
 * load callback and cleared on request, show, timeout and cache clear; it backs isLoaded and keeps
 * success from being notified twice for one load. Show callbacks map start, click, failure and
 * completion onto the base notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedStoreHolder;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.InterstitialAdListener2;
import com.jh.adapters.SdkManager.SdkInitListener;
import com.jh.utils.LogUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdapter extends BaseInterstitialAdapter {


    /**
     * adplat ids
     */
    public static final int ADPLAT_ID = 642;

    //广告是否加载完成
    private boolean adLoaded = false;
    //广告位ID
    private String placementId = null;

    public UnityInterstitialAdapter(Context context, AdConfig2 config,
                                    AdPlatConfig platConfig, InterstitialAdListener2 listener) {
        super(context, config, platConfig, listener);

    }

    private void log(String msg){
        String tag = adPlatConfig.platId + "------Unity Interstitial ";
        LogUtils.LogDByDebug(tag + msg);
    }


    @Override
    public int getShowOutTime() {
        // Unless the stored UNITY_IS_SHOW_FLAG is true (default false), the show timeout is
        // 60*1000 = 60000 ms; otherwise the base value is used.
        if (!SharedStoreHolder.getInstance().getBoolean("UNITY_IS_SHOW_FLAG",false)){
            log("getShowOutTime unity set 60 s");
            return 60*1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // When the activity is gone, adLoaded is left unchanged.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        adLoaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // For example, "g,p" gives game id "g" and placement "p"; fewer than two entries fail the
        // request.
        String[] adDatas = adPlatConfig.adIdVals.split(",");
        if (adDatas.length < 2) {
            return false;
        }
        String gameID = adDatas[0];
        placementId = adDatas[1];
        // Returns true right away; loading starts only after init succeeds, and an init failure
        // triggers no notification here.
        UnitySdkInitializer.getInstance().initSDK(ctx, gameID, new SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求 placementId:" + placementId);
                // Reset before loading so the guarded load callback notifies success for this
                // load.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                // Unity's show call is posted to the UI thread.
                UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
            }
        });
        // Cleared right after the show is posted, so isLoaded reads false even before the runnable
        // runs; each load serves at most one show.
        adLoaded = false;
    }

    /**
     * 广告加载回调
     */
    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s "+ placementId);
            // A repeated loaded callback notifies success only once until adLoaded is reset.
            if (!adLoaded){
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(message);
        }
    };
    /**
     * 广告展示回调
     */
    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: "+message);
            // Show failures are reported with error code 0 and then closed, so the base sees the
            // ad end.
            notifyShowAdError(0,message);
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete  ");
            // The completion state is not checked; every completion ends as a close.
            notifyCloseAd();
        }
    };

}
