/*
 * Loads and plays a Mintegral rewarded video. startRequestAd takes the unit id from the config and
 * asks MintegralSdkManager to initialize. On success, loadVideo runs on the UI thread, reuses or
 * creates an MBRewardVideoHandler, and either reports an already cached ad or loads one.
 * videoListener turns the handler's load, show, click, completion and close callbacks into the
 * adapter's notifications. isLoaded and startShowAd both rely on the handler's isReady, and
 * onFinishClearCache unsets the listener and drops the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtils;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class MintegralRewardVideoAdapter extends BaseVideoAdapter {
    /**
     * 平台唯一ID。
     * unique id of platform.
     */
    public final static int ADPLAT_ID = 661;
    /**
     * Rebuilt by log from adPlatConfig.platId on every call.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Video ";
    /**
     * Unit id the current handler was created for; a different id makes loadVideo build a new
     * handler.
     */
    private String mPid;

    /**
     * Created in loadVideo and cleared in onFinishClearCache; isLoaded and startShowAd treat null
     * as not ready.
     */
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;

    public MintegralRewardVideoAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void loadVideo(final String unitId) {

        ((Activity) ctx)
                .runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // For example, with mPid "111" and unitId "222", a fresh handler is built
                        // and given videoListener. The same id keeps the existing handler along
                        // with any ad it has cached.
                        if (mMTGRewardVideoHandler == null || !unitId.equals(mPid)) {
                            mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitId);
                            mMTGRewardVideoHandler.setRewardVideoListener(videoListener);
                        }

                        mPid = unitId;

                        // A handler that already holds a ready ad reports success at once without
                        // loading. Otherwise load() is called, and the outcome comes back through
                        // onVideoLoadSuccess or onVideoLoadFail.
                        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                            log("广告已经缓存，可以直接播放");
                            String creativeId = mMTGRewardVideoHandler.getRequestId();
                            String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                            log("creativeId:" + creativeId);
                            log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                            setCreativeId(creativeId);
                            notifyRequestAdSuccess();
                        } else {
                            log("广告已经没有缓存，重新load");
                            mMTGRewardVideoHandler.load();
                        }
                    }
                });

    }

    RewardVideoListener videoListener = new RewardVideoListener() {

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // A show failure reports the error and then a close, so the show ends with a close
            // just as it does after onAdClose.
            notifyShowAdError(0, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Completion and reward are reported together, with an empty reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = " + errorMsg);
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // The success callback is checked again against isReady. If the handler is gone or not
            // ready, the load is reported as failed.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

    };

    @Override
    public boolean isLoaded() {
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is unset before the reference is dropped. Afterwards isLoaded returns
            // false and startShowAd does nothing.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        // adIdVals needs at least three comma-separated parts, and the unit id is the third: for
        // "a,b,c" unitId is "c". The whole string is passed to initSDK.
        if (ids.length < 3) {
            return false;
        }
        String unitId = ids[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Returns true once init is requested. Loading, and with it any success or failure report,
        // starts only from onInitSucceed.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx)
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows only when the handler holds a ready ad; otherwise the call returns
                        // without any notification.
                        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                            mMTGRewardVideoHandler.show();
                        }
                    }

                });

    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtils.LogDByDebug(TAG + msg);
    }

}
