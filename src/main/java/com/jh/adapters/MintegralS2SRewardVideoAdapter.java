/*
 * Plays a Mintegral reward video won through a server-to-server bid. preLoadBid builds the bid
 * request, optionally with a USD floor price, and onBidResult keeps the payload and reports the
 * price. startRequestAd creates the handler on the UI thread and loads that payload. A load is
 * reported as successful only if the handler is bid-ready, and startShowAd plays the video only
 * while that state holds. The SDK listener maps show, click, completion and close events onto the
 * base adapter's notify calls.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class MintegralS2SRewardVideoAdapter extends BaseVideoAdapter {
    /**
     * Recreated on each startRequestAd call. isLoaded and startShowAd both depend on its bid-ready
     * state.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler;
    private BidResult resultBidder;

    /**
     * startRequestAd reads mUnitid as set by preLoadBid and does not parse the config itself.
     */
    private String mPayload, mAppid, mUnitid;

    public static final int ADPLAT_S2S_ID = 789;

    public MintegralS2SRewardVideoAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S Video ";
        LogUtils.LogDByDebug(tag + msg);
    }

    /**
     * Pause and resume need no handling in this adapter.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Counts as loaded only when the handler exists and reports a bid ready to show, not merely
     * when a load callback fired.
     */
    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }

    /**
     * Keeps the bid result so startRequestAd can load its payload and receiveBidResult can report
     * its notice URLs.
     */
    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    /**
     * Detaches the listener before dropping the handler, so events from that handler no longer
     * reach rewardVideoListener.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }

    }

    /**
     * Returns null in any of these cases: fewer than three comma-separated values, an empty third
     * value, a missing or finishing context, or an uninitialized SDK. In the last case it starts
     * initialization first.
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3)
            return null;

        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid))
            return null;
        if (ctx == null || ((Activity) ctx).isFinishing())
            return null;

        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        BidRequest request = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(CommonUtils.format(15)).setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0).setToken(buyerid).setSdkVer("MAL_16.5.91").setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The floor is sent unless the custom param is exactly "0". For example, with no
        // s2s_return_floor_price entry, equals(null, "0") is false, so the request carries the
        // configured ad price as a USD floor.
        boolean returnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (returnFloorPrice) {
            request.setS2s_return_floor_price(returnFloorPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, reason, extra);
        if (resultBidder == null)
            return;
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    /**
     * A timeout ends this request through the base class finish call rather than by touching the
     * handler directly.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Returns true once handler creation is scheduled; the result arrives later through
     * rewardVideoListener. The load is skipped when no payload has arrived.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                if (!TextUtils.isEmpty(mPayload) && mMTGRewardVideoHandler != null) {
                    mMTGRewardVideoHandler.loadFromBid(mPayload);
                }
            }
        });
        return true;
    }

    /**
     * Bid readiness is checked again on the UI thread just before showing, so a video that is no
     * longer ready is simply not shown.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                        mMTGRewardVideoHandler.showFromBid();
                    }
                }
            });
        }
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {

        // Only logged; success is reported from onVideoLoadSuccess, once the video itself is
        // ready.
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        // A video load while the handler is not bid-ready is reported as a failure instead of a
        // success. Otherwise the handler's request id is stored through setCreativeId before
        // success is reported.
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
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

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = " + errorMsg);
        }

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

        // A failed show is reported and then followed by the same close notification that a normal
        // close sends.
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(0, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        // Completion marks the video as completed and then grants the reward, passing an empty
        // string.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }
    };
}
