/*
 * Wraps a rewarded video ad from the Inneractive SDK in the BaseVideoAdapter lifecycle.
 * startRequestAd reads an app id and a placement id from adIdVals and asks FyberSdkManager to
 * initialise the SDK. Once that succeeds, it creates a fresh ad spot with a fullscreen unit
 * controller and requests an ad, and requestListener reports the result. startShowAd then attaches
 * the event, reward and video content listeners to the selected controller on the UI thread and
 * shows the ad. Those listeners turn SDK callbacks into the base class notify calls, and
 * mRewardedSpot is the state they all share.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.jh.utils.LogUtils;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * Fyber的激励视频
 *
 */

public class FyberVideoAdapter extends BaseVideoAdapter {
    // 广告平台id
    public static final int ADPLAT_ID = 678;
    /**
     * Current ad spot: null until the first successful init and again after onFinishClearCache,
     * and replaced on every init success, so only the latest spot's success callback counts.
     */
    private InneractiveAdSpot mRewardedSpot;

    public FyberVideoAdapter(Context context, AdConfig2 config,
                             AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        // A spot exists before any ad has arrived, so readiness must also be checked; isReady
        // tells whether the requested ad is available.
        return mRewardedSpot != null && mRewardedSpot.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroying and clearing the spot makes isLoaded false, and any late success callback
        // from the old spot is then dropped by the identity check in requestListener.
        if(mRewardedSpot != null){
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }

    }


    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }


    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // adIdVals is expected as "appId,pid": "12,34" gives appId "12" and pid "34", and extra
        // entries are ignored. "12," splits to one entry because split drops trailing empty
        // strings, so it fails here before any init.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if(ids.length < 2){
            return false;
        }
        String appId = ids[0];
        String pid = ids[1];
        log("pid : "+pid);
        // ",34" does split into two entries, but appId is empty, so the request is refused here.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)){
            return false;
        }
        // The whole adIdVals string goes to the manager, and the actual ad request happens later
        // inside the init callback.
        FyberSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("start request");
                // The previous spot is destroyed before it is replaced so its resources are
                // released, and its callbacks no longer match mRewardedSpot.
                if (mRewardedSpot != null) {
                    mRewardedSpot.destroy();
                }
                mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
                mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);

                // Add a fullscreen unit controller
                InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                // Only this fullscreen controller is added, which is what makes the cast in
                // startShowAd hold.
                mRewardedSpot.addUnitController(controller);

                // Build an ad request
                InneractiveAdRequest request = new InneractiveAdRequest(pid);

                // Set ad load listener
                mRewardedSpot.setRequestListener(requestListener);

                // Load an ad
                mRewardedSpot.requestAd(request);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        // True means init and the request were started, not that an ad loaded; the outcome arrives
        // through requestListener.
        return true;
    }

    @Override
    public void startShowAd() {
        // Showing runs on the UI thread through runOnUiThread, so ctx must be an Activity or the
        // cast throws ClassCastException.
        log("showAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if no ad is ready, the method only
                // logs and sends no notification.
                if (mRewardedSpot != null && mRewardedSpot.isReady()) {
                    InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
                    fullscreenUnitController.setEventsListener(eventsListener);
                    fullscreenUnitController.setRewardedListener(rewardedListener);
                    // A new video content controller is built for each show, so video playback
                    // events reach contentListener.
                    InneractiveFullscreenVideoContentController mFullscreenVideoContentController = new InneractiveFullscreenVideoContentController();
                    mFullscreenVideoContentController.setEventsListener(contentListener);
                    fullscreenUnitController.addContentController(mFullscreenVideoContentController);

                    fullscreenUnitController.show((Activity) ctx);
                } else {
                    log("The video ad is not ready yet.");
                }
            }
        });

    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Fyber Video ";
        LogUtils.LogDByDebug(tag + msg);
    }

    // Video content listener
    private VideoContentListener contentListener = new VideoContentListener() {
        // Completion is only logged here; onAdRewarded in rewardedListener is what reports
        // completion and reward.
        @Override
        public void onCompleted() {
            log("onCompleted");
        }

        @Override
        public void onPlayerError() {
            log("onPlayerError");
            // A player error is reported as a close so the caller sees the ad end.
            notifyCloseVideoAd();
        }

        @Override
        public void onProgress(int currentPosition, int duration) {

        }
    };

    // Full screen event listener
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            // Handled by the overload that receives ImpressionData
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            log("onAdImpression");
            // The creative id is recorded only when impression data is present, while the started
            // notification fires either way.
            if (impressionData != null) {
                String creativeId = impressionData.getCreativeId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdDismissed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            log("onAdEnteredErrorState");
            // The display error has no numeric code here, so 0 is passed, followed by a close
            // notification.
            notifyShowAdError(0, adDisplayError.getMessage());
            notifyCloseVideoAd();
        }
    };

    // Rewarded callback
    private InneractiveFullScreenAdRewardedListener rewardedListener = new InneractiveFullScreenAdRewardedListener() {
        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdRewarded");
            // A reward is reported as a completed video followed by a reward with an empty string
            // argument.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            // Is the spot used by the ad we got back the same one used to request? Should always be.
            if (inneractiveAdSpot != mRewardedSpot) {
                // Success callbacks from a spot that is no longer mRewardedSpot, whether replaced
                // or cleared, are ignored.
                return;
            }
            log("onInneractiveSuccessfulAdRequest");
            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            log("onInneractiveFailedAdRequest:" + inneractiveErrorCode);
            // Connection errors, timeouts and no-fill map to fixed messages; any other code is
            // reported with its value appended.
            if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                notifyRequestAdFail(" net error 网络错误");
            }else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                notifyRequestAdFail("请求超时");
            }else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(" InneractiveErrorCode.NO_FILL");
            } else {
               notifyRequestAdFail(" error："+ inneractiveErrorCode);
            }
        }
    };
}
