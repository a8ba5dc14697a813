/*
 * Loads and shows a Unity Ads rewarded video placement. startRequestAd reads a game id and a
 * placement id, has UnitySdkInitializer start the SDK, and issues the load only from the
 * init-success callback. The single adLoaded flag is set by the load listener and cleared by a new
 * load, a timeout, a cache clear or a show. The show listener turns Unity's events into notify
 * calls and grants the reward only when playback completed.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedStoreHolder;
import com.jh.utils.LogUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class UnityVideoAdapter extends BaseVideoAdapter{
    /**
     * Set to true only in onUnityAdsAdLoaded, and read by isLoaded.
     */
    private boolean adLoaded = false;
    // 平台ID
    public final static int ADPLAT_ID = 642;
    /**
     * Set on each request and reused when the ad is shown.
     */
    private String placementId = null;
    public UnityVideoAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig,
                             VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    private void log(String msg){
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Unity Video " + msg);
    }

    @Override
    public int getShowOutTime() {
        // When UNITY_IS_SHOW_FLAG is false or absent, the show timeout is fixed at 60000 ms;
        // otherwise the base class value is used.
        if(!SharedStoreHolder.getInstance().getBoolean("UNITY_IS_SHOW_FLAG",false)){
            log("getShowOutTime unity set 60 s");
            return 60000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded"+adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        // If the activity is finishing, the flag is left as it is.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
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
        String[] ids = adPlatConfig.adIdVals.split(",");
        // adIdVals must be "gameId,placementId"; without the placement the request is refused.
        if (ids.length<2){
            return false;
        }
        String gameId = ids[0];
        placementId = ids[1];
        // Returns true once initialization is requested; the load itself waits for onInitSucceed.
        UnitySdkInitializer.getInstance().initSDK(ctx, gameId, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object target) {
                log("广告正在请求" + " placementId:" + placementId);
                // The flag is cleared before loading so that the guard in onUnityAdsAdLoaded lets
                // the success notification through.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);

            }

            @Override
            public void onInitFail(Object target) {

            }
        });
        return true;
    }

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
                UnityAds.show(((Activity) ctx), placementId, mUnityShowListener);
            }
        });
        // The flag is cleared right after the show is posted, before the runnable runs, so
        // isLoaded reports false while the ad is shown.
        adLoaded = false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // The guard means repeated loaded callbacks notify success only once per load.
            if(!adLoaded){
                adLoaded = true;
                notifyRequestAdSuccess();
            }

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :"+unityAdsLoadError.name());
            notifyRequestAdFail(message);
        }
    };
    private IUnityAdsShowListener mUnityShowListener=new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: "+message);
            // No error code is passed on, so 0 is used, followed by a close.
            notifyShowAdError(0,message);
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:"+placementId);
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:"+placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:"+placementId);
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                // content was played to end, grant reward
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            // The close is notified for every completion state; a skipped video closes without a
            // reward.
            notifyCloseVideoAd();
        }
    };

}
