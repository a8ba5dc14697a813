/*
 * Bids for a Mintegral interstitial video server to server and plays it in the base adapter's
 * video flow. preLoadBid builds the bid request from the comma-separated id config, onBidResult
 * keeps the returned bid and its payload, receiveBidResult reports win or loss with that bid's
 * URLs, and startRequestAd loads the creative from the payload. The listener maps the SDK's load,
 * show, click and close events to the base class's notify calls, with canReportVideoComplete
 * deciding whether a close also counts as a completed, rewarded view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class MintegralS2SInterToVideo extends BaseVideoAdapter {

    public static final int ADPLAT_S2S_ID = 240;
    private String mAppid;
    private String mUnitid;
    private BidResult resultBidder;
    private String mPayload;
    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;
    /**
     * Set by onAdShow and cleared before each show and on a show failure; volatile because a
     * UI-thread runnable writes it while listener callbacks read it.
     */
    private volatile boolean canReportVideoComplete = false;

    public MintegralS2SInterToVideo(Context ctx, AdConfig2 config, AdPlatConfig platConfig,
                                         VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S " + "Inters To Video " + msg);
    }


    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // The stored bid supplies the win and loss URLs later, and its payload feeds loadFromBid.
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String,Object> extra){
        super.receiveBidResult(isWin, winPrice, reason, extra);
        // With no stored bid there are no URLs to report, so only the base class sees the result.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(),winPrice, reason);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Needs at least three comma-separated parts: for "a,b,c" the app id is "a" and the unit
        // id is "c"; the middle part is not used here.
        String[] pieceIds = adPlatConfig.adIdVals.split(",");
        if (pieceIds.length < 3) {
            return null;
        }
        mAppid = pieceIds[0];
        mUnitid = pieceIds[2];

        if(TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()){
            return null;
        }

        // If the SDK is not initialized yet, this starts the init and returns null, so no bid is
        // made this round.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerUid);

        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(CommonUtils.format(15))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(1)
                .setToken(buyerUid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(this.adzConfig.adzCode)
                .setAdzType(this.adzConfig.adzType);

        // The floor is on for any value of the custom param other than "0".
        boolean isFloorPricesOpen = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (isFloorPricesOpen) {
            // 开启底价竞胜负的功能
            bidRequest.setS2s_return_floor_price(isFloorPricesOpen);
            // The floor price comes from getConfigAdPrice, in US dollars.
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);

                if (!TextUtils.isEmpty(mPayload) && mbBidInterstitialVideoHandler!=null) {
                    mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                }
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

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset before each show, so only an onAdShow from this showing lets the close
                // count as completed.
                canReportVideoComplete = false;
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Nulls out the handler, so isLoaded returns false; the listener is kept for the handler of the
     * next request.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功"+mBridgeIds);
            // Success is rechecked with isBidReady; if the bid is not ready this is reported as a
            // failure, otherwise the handler's request id is used as the creative id.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds+"onResourceLoadFail 请求失败" + " errorCode :" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds+  " onShowFail 展示失败" + errorMsg);
            canReportVideoComplete = false;
            notifyShowAdError(0,errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds+" onAdShow 展示广告");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 "+ mBridgeIds);
            // Completion and reward are reported only after onAdShow with no show failure since;
            // the close itself is always reported.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :"+mBridgeIds);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:"+mBridgeIds);

        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告"+ mBridgeIds);
            notifyClickAd();
        }

        // Completion is reported from onAdClose instead, so this only logs.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log( " onVideoComplete"+mBridgeIds);

        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow=="+mBridgeIds);

        }

    };
}
