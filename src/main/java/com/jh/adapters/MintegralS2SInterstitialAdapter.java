/*
 * Runs a server-to-server bid for a Mintegral interstitial and then loads and shows the winning
 * ad. The expected order is preLoadBid, which builds the BidRequest, then onBidResult, which
 * stores the result and its payload and reports the price. After that, startRequestAd loads the ad
 * from that payload and startShowAd plays it. receiveBidResult forwards the win or loss with the
 * stored result's notice URLs. The fields mUnitid, mPayload and resultBidder carry state from one
 * step to the next, and videoListener turns load and show callbacks into notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.InterstitialAdListener2;

public class MintegralS2SInterstitialAdapter extends BaseInterstitialAdapter {
    // 广告平台id
    public static final int ADPLAT_S2S_ID = 789;

    /**
     * Payload of the latest bid result, null until onBidResult; startRequestAd loads an ad only if
     * this is non-empty.
     */
    private String mPayload;
    private String mAppid;
    /**
     * Set by preLoadBid and later read by startRequestAd, so a bid must be prepared before a
     * request.
     */
    private String mUnitid;

    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;
    /**
     * Kept so receiveBidResult can send the win and loss notice URLs; it stays null when no bid
     * result has arrived.
     */
    private BidResult resultBidder;

    public MintegralS2SInterstitialAdapter(Context context, AdConfig2 adsConfig,
                                           AdPlatConfig adPlatform,
                                           InterstitialAdListener2 listener) {
        super(context, adsConfig, adPlatform, listener);
    }

    @Override
    public boolean isLoaded() {
        // The handler exists as soon as a request starts, so isBidReady decides whether an ad
        // actually loaded.
        return (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady());
    }

    // 回传竟价结果
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // resultBidder must be non-null, since it is dereferenced here without a check.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // Dropping the handler makes isLoaded false and turns startShowAd into a no-op.
        if(mbBidNewInterstitialHandler != null){
            mbBidNewInterstitialHandler = null;
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // At least three comma-separated entries are needed: "a,b,c" gives app id "a" and unit id
        // "c", the second entry is not read, and "a,b" returns null with no bid.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }

        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // While the SDK is not initialised, this call only starts init and returns null, so a
        // later call is needed to get a bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerId = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerId);
        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(CommonUtils.format(15))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(1)
                .setToken(buyerId)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The floor price is sent unless the custom param is exactly "0"; a missing param gives
        // null, which is not equal to "0", so the floor is still sent.
        boolean returnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if(returnFloorPrice){
            request.setS2s_return_floor_price(returnFloorPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }

        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason,Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, reason, extra);
        // No bid result has been stored, so there are no notice URLs to forward after the base
        // handling.
        if(resultBidder == null){
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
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
                // A new handler is built for each request, and its listener is attached before
                // loading; without a payload nothing is loaded and no load callback follows.
                mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                mbBidNewInterstitialHandler.setInterstitialVideoListener(videoListener);
                if (!TextUtils.isEmpty(mPayload) && mbBidNewInterstitialHandler != null) {
                    mbBidNewInterstitialHandler.loadFromBid(mPayload);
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
                // Readiness is checked again on the UI thread; if no ad is ready, nothing is shown
                // and no callback fires.
                if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                    mbBidNewInterstitialHandler.showFromBid();
                }
            }
        });
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S Inters ";
        LogUtils.LogDByDebug(tag + msg);
    }


    private NewInterstitialListener videoListener = new NewInterstitialListener() {

        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess 请求成功" +ids);
            // A load is counted as successful only if the handler is actually ready, and its
            // request id is used as the creative id; otherwise it is reported as a failure.
            if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                String creativeId = mbBidNewInterstitialHandler.getRequestId();
                log("creativeId:" +creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }


        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: "+ids +" onAdShow 展示广告");
            notifyShowAd();
        }


        @Override
        public void onAdClose(MBridgeIds ids, com.mbridge.msdk.out.RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 "+ids);
            notifyCloseAd();
        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
            log("id: "+ids +"onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" +ids);
            notifyClickAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("id: "+ids +" onShowFail 展示失败"+errorMsg);
            // A show failure is reported as an error with code 0 and then as a close.
            notifyShowAdError(0, errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log(" onVideoComplete 视频播放完成" +ids);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, com.mbridge.msdk.out.RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward== " +" MBridgeIds :" + ids);
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log(" ==onEndcardShow==" +ids);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log("onLoadCampaignSuccess:" +ids);
        }

    };

}
