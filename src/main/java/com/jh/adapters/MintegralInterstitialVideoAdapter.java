/*
 * Loads and shows a Mintegral interstitial video for the unit id in the third comma-separated
 * config entry. startRequestAd checks the config and starts SDK initialization, and the load runs
 * on the UI thread once init succeeds. load reuses or creates the handler and reports success at
 * once from a cached ad, or later from onVideoLoadSuccess. canReportVideoComplete is cleared when
 * a show starts and set only by onAdShow, so completion and reward are notified on close only
 * after the video was really shown. onFinishClearCache detaches and drops the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtils;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * 插屏视频 Mintergral
 *
 */
public class MintegralInterstitialVideoAdapter extends BaseVideoAdapter {
    private MBInterstitialVideoHandler videoHandler = null;
    private String mPid;
    /**
     * Written from the UI thread in startShowAd and from SDK callbacks, so it is volatile.
     */
    private volatile boolean canReportVideoComplete = false;

    public static final int ADPLAT_ID = 241;
    private static String TAG = "------Mintegral Inters To Video ";

    public MintegralInterstitialVideoAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] split = adPlatConfig.adIdVals.split(",");
        // At least three entries are needed, because the unit id is taken from index 2.
        if (split.length < 3) {
            return false;
        }
        String unitId = split[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing())
            return false;

        // Returns true as soon as init is started; the actual load happens in onInitSucceed.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitId);
            }

            @Override
            public void onInitFail(Object o) {

            }

        });

        return true;
    }

    private void load(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built only when none exists or the unit id differs from the one
                // the current handler was made for; mPid records that unit.
                if (videoHandler == null || !unitId.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", unitId);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = unitId;
                if (videoHandler.isReady()) { // If there is a cache, call ready back directly
                    log("load isReady ");
                    // The handler's request id is used as the creative id.
                    String requestId = videoHandler.getRequestId();
                    log("creativeId:" + requestId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load(); // Request a full screen video
                }
            }
        });
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset before each show, so a flag left from an earlier show cannot grant a
                // reward.
                canReportVideoComplete = false;
                // Nothing is shown if the ad is not ready, and no error is notified in that case.
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show(); // Play a full screen video
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    /**
     * With the handler gone, isLoaded returns false and the next load creates a fresh handler.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is kept, so a handler that load() creates afterwards still reports to it.
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }

    }

    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {

        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess:" + ids.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) { // Video loaded callback
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // The load callback is checked against isReady; a callback without a ready ad is
            // reported as a failure so the caller requests again.
            if (videoHandler != null && videoHandler.isReady()) {
                String requestId = videoHandler.getRequestId();
                log("creativeId:" + requestId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }

        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            // Callback for video loading failure
            log("onVideoLoadFail:" + errorMsg);

            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) { // Video show callback
            log("onAdShow");
            // Marks this show as eligible for completion and reward on close.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            // Video play failed callback

            log("onShowFail:" + errorMsg);

            // A failed show is also reported as a close, so the caller does not wait for a close
            // that never comes.
            canReportVideoComplete = false;
            notifyShowAdError(0, errorMsg);
            notifyCloseVideoAd();

        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked: " + ids.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete: " + ids.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward  b :" + rewardInfo.isCompleteView() + " i : " + ids.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow:" + ids.getUnitId());
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { // Video close callback
            log("onAdClose:" + rewardInfo.isCompleteView());
            // Completion and reward depend only on whether onAdShow arrived;
            // rewardInfo.isCompleteView is only logged.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }

            notifyCloseVideoAd();
        }
    };

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
