/*
 * Takes a client-side Mintegral bid for a rewarded video, loads the video from the bid token, and
 * shows it. preLoadBid reads the placement from the third config value; if the SDK is initialized
 * it starts an asynchronous bid, and otherwise it starts init and offers no bid this round. The
 * bid listener keeps a successful response and reports its price scaled down by 1000.
 * startRequestAd builds the handler on the UI thread and loads it with the stored token, while
 * receiveBidResult sends the win or loss notice for that response. rewardVideoListener maps the
 * SDK's load, show, click, complete and close events to the base-class notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class MintegralC2SRewardVideoAdapter extends BaseVideoAdapter {
	// 广告的平台id
    public static final int ADPLAT_C2S_ID = 326;
	/**
	 * Created lazily in startRequestAd and then reused; onFinishClearCache detaches its listener
	 * and drops it, so the next request builds a new one.
	 */
	private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;
	/**
	 * Last successful bid response; startRequestAd needs its token and receiveBidResult its win
	 * and loss notices.
	 */
	private BidResponsed responsed;
	/**
	 * Third comma-separated config value, set by preLoadBid before startRequestAd uses it.
	 */
	String placementId;
    public MintegralC2SRewardVideoAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config,platConfig, listener);
    }

    @Override
    public boolean isLoaded() {

        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is cleared before the handler is dropped, so the handler no longer
            // holds this adapter's listener.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        // At least three values are needed; with "a,b,c" the placement is "c".
        if (idVals.length < 3) {
            return null;
        }
        placementId = idVals[2];
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        if (MintegralSdkManager.getInstance().isInit()){
            // The bid listener reports asynchronously; the returned BidRequest only marks that a
            // bid is in flight. An earlier round's response is dropped, so a failed round keeps none.
            responsed = null;
            BidManager bidManager = new BidManager("",placementId);
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String msg) {
                    log("onFailed msg "+msg);
                    // A failed bid is reported as price 0.
                    notifyBidPrice(0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    log("onSuccessed bidResponsed "+bidResponsed);
                    if(bidResponsed!=null&&!TextUtils.isEmpty(bidResponsed.getBidToken())&&!TextUtils.isEmpty(bidResponsed.getPrice())){
                        // The price string is divided by 1000, so "2500" gives 2.5.
                        double price = Double.parseDouble(bidResponsed.getPrice())/1000;
                        responsed = bidResponsed;
                        notifyBidPrice(price);
                    }else{
                        notifyBidPrice(0);
                    }
                }
            });
            bidManager.bid();
        }else{
            // Init gets the full config string; this round yields no bid, and a later preLoadBid
            // can bid once init completes.
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinBid,double winPrice,String reason, Map<String,Object> extra) {
        super.receiveBidResult(isWinBid,winPrice,reason,extra);

        // With no stored response, because the bid failed or never ran, no win or loss notice is
        // sent.
        if(responsed==null){
            return;
        }

        if(isWinBid){
            responsed.sendWinNotice(ctx);
        }else{
            responsed.sendLossNotice(ctx,BidLossCode.bidPriceNotHighest());
        }

    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

	@Override
	protected boolean isPreLoadBid(){
		// Makes the framework obtain this adapter's price through preLoadBid before requesting the
		// ad.
		return  true;
	}
    @Override
    public boolean startRequestAd() {
        log("广告开始");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx,"", placementId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }
				// Only a stored bid response leads to a load; without one this request loads
				// nothing.
				if (responsed != null  && mMTGRewardVideoHandler!=null) {
					mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());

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

                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:"+mBridgeIds.getUnitId());

            // SDK success is trusted only if the handler exists and reports the bid ready;
            // otherwise it is reported as a failed request.
            if(mMTGRewardVideoHandler == null||!mMTGRewardVideoHandler.isBidReady()){
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
                return;
            }
            // The handler's request id is recorded as the creative id.
            String creativeId = mMTGRewardVideoHandler.getRequestId();
            log("creativeId:"+creativeId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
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
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // A show failure is reported with code 0 and is followed by a close notification.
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
            // Completion both marks the video completed and grants the reward with an empty
            // string; onAdClose does not use the RewardInfo it receives.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }
    };

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Video " + msg);
    }
}
