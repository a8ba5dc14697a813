/*
 * Adapts a rewarded-video SDK to BaseVideoAdapter. startRequestAd reads an app id and a placement
 * id from the platform config and initializes the SDK through LineSdkManager; on success,
 * loadVideo creates and loads the ad. Load callbacks report success or failure only while the
 * request has not timed out and the activity is still running. After a successful load, the event
 * listener relays start, click, reward, close and show errors to the base class. isLoaded needs
 * both the ad object and the success flag, and onFinishClearCache resets both.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.jh.utils.LogUtils;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class LineVideoAdapter extends BaseVideoAdapter {
    private static final String TAG = "------Line Video ";

    public static final int ADPLAT_ID = 141;
    /**
     * Set true only in onFiveAdLoad; it is reset on each new request, on a load error and on a
     * cache clear.
     */
    private boolean mSuccessLoaded = false;
    private String mPid;

    FiveAdVideoReward fiveAdVideoReward;

    public LineVideoAdapter(Context ctx,
                            AdConfig2 config, AdPlatConfig platConfig,
                            VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }


    @Override
    public boolean isLoaded() {
        // Both checks are needed because loadVideo assigns fiveAdVideoReward before its load
        // finishes, so a non-null object alone does not mean the ad is ready.
        return fiveAdVideoReward != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        // The event listener is kept: a later successful load on this instance attaches it again.
        fiveAdVideoReward = null;
    }

    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean startRequestAd() {
        boolean isRequest = false;
        // ctx must be an Activity for this cast; a null ctx or a finishing activity returns false
        // without requesting.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return isRequest;
        }
        log(" 广告开始");
        // adIdVals is expected as "appId,pid". For example, "123,456" gives appId 123 and pid 456,
        // and any further parts are ignored. Because split drops trailing empty strings, "123,"
        // yields one part and is rejected here.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) {
            log("参数配置错误");
            return isRequest;
        }
        String appId = split[0];
        mPid = split[1];
        log("appid : " + appId);
        log(" pid : " + mPid);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(mPid)) {
            // Clearing the flag makes isLoaded false until this request's load succeeds, even if
            // an older ad object is still held.
            mSuccessLoaded = false;
            // True means the SDK init was started, not that an ad loaded; the outcome arrives
            // later through notifyRequestAdSuccess or notifyRequestAdFail.
            isRequest = true;
            LineSdkManager.getInstance().initSDK(ctx, appId, new SdkManager.SdkInitListener() {
                @Override
                public void onInitSucceed(Object value) {
                    loadVideo();
                }

                @Override
                public void onInitFail(Object errMsg) {

                }
            });
        } else {
            log("参数配置错误");
        }
        return isRequest;
    }

    private void loadVideo() {
        log("loadVideo");
        // Each load builds a new ad object that replaces any earlier one.
        fiveAdVideoReward = new FiveAdVideoReward((Activity) ctx, mPid);
        fiveAdVideoReward.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Callbacks arriving after the base timeout or after the activity finishes are
                // dropped, so nothing is reported for a request the base class already gave up on.
                if(!isTimeOut && ctx != null && !((Activity)ctx).isFinishing()) {
                    mSuccessLoaded = true;
                    log("onFiveAdLoad");
                    // The event listener is attached only after a successful load, so show events
                    // are relayed only for ads that loaded.
                    fiveAdVideoReward.setEventListener(fiveAdVideoRewardEventListener);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if(!isTimeOut && ctx != null && !((Activity)ctx).isFinishing()) {
                    mSuccessLoaded = false;
                    log("onFiveAdLoadError: " + fiveAdErrorCode);
                    notifyRequestAdFail(fiveAdErrorCode.toString());
                }
            }
        });
        fiveAdVideoReward.loadAdAsync();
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
                // isLoaded is checked again on the UI thread because the cache may be cleared
                // between posting the runnable and running it.
                if (isLoaded()) {
                    fiveAdVideoReward.showAd();
                }
            }
        });
    }


    private FiveAdVideoRewardEventListener fiveAdVideoRewardEventListener = new FiveAdVideoRewardEventListener(){
        @Override
        public void onPlay(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPlay(fiveAdVideoReward);
            log("onPlay");
        }

        @Override
        public void onPause(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPause(fiveAdVideoReward);
            log("onPause");
        }

        @Override
        public void onReward(@NonNull FiveAdVideoReward fiveAdVideoReward){
            log("onReward");
            // A reward is reported as completion first, then as the reward itself with an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");

        }

        @Override
        public void onImpression(@NonNull FiveAdVideoReward fiveAdVideoReward){
            FiveAdVideoRewardEventListener.super.onImpression(fiveAdVideoReward);
            log("onImpression");
            // The SDK's impression callback is what marks the video as started.
            notifyVideoStarted();
        }

        @Override
        public void onClick(@NonNull FiveAdVideoReward fiveAdVideoReward){
            FiveAdVideoRewardEventListener.super.onClick(fiveAdVideoReward);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenOpen(@NonNull FiveAdVideoReward fiveAdVideoReward){
            FiveAdVideoRewardEventListener.super.onFullScreenOpen(fiveAdVideoReward);
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdVideoReward fiveAdVideoReward){
            FiveAdVideoRewardEventListener.super.onFullScreenClose(fiveAdVideoReward);
            log("onFullScreenClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onViewThrough(@NonNull FiveAdVideoReward fiveAdVideoReward){
            FiveAdVideoRewardEventListener.super.onViewThrough(fiveAdVideoReward);
        }


        @Override
        public void onViewError(@NonNull FiveAdVideoReward fiveAdVideoReward, @NonNull FiveAdErrorCode fiveAdErrorCode){
            log("onViewError");
            // After a view error, the show error is reported with the SDK's code, and then the ad
            // is reported closed so the caller sees the video end.
            notifyShowAdError(fiveAdErrorCode.value, "展示错误");
            notifyCloseVideoAd();
        }

    };


    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
