/*
 * Plays Vungle rewarded video ads won through server-to-server bidding. preLoadBid parses
 * adIdVals, makes sure the SDK is initialized and builds a BidRequest around the Vungle bidding
 * token, optionally with a USD floor price. onBidResult keeps the bid payload as ad markup and
 * reports the price. startRequestAd then loads a new RewardedAd from the placement id and that
 * markup, so both earlier steps must run first. The listener field converts SDK load, play, click
 * and reward events into the base video notify calls.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

public class VungleS2SRewardedAdapter extends BaseVideoAdapter {


    public final static int ADPLAT_S2S_ID = 790;

    private BidResult resultBidder;
    private RewardedAd mRewardedAd;

    /**
     * Null until preLoadBid reads it. startRequestAd passes it to the RewardedAd constructor.
     */
    private String placementId = null;
    /**
     * Bid payload stored by onBidResult and passed to RewardedAd.load.
     */
    private String adMarkup;

    public VungleS2SRewardedAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(context, config, platConfig, listener);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Vungle S2S Video " + msg);
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least two fields: app id, then placement id. placementId is stored
        // before the init check, so it is kept even on a round that returns null.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return null;
        }
        placementId = splits[1];
        // When the SDK is not initialized, init is started with the app id and no bid is sent this
        // round.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, splits[0], null);
            log(" vungle s2s not init");
            return null;
        }
        // The bidding token is taken with the application context, not the activity.
        String bToken = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        BidRequest bidRequest = new BidRequest().setAppId(splits[0]).setPlacementId(placementId)
                .setPlatId(CommonUtils.format(7)).setAdzTag(CommonUtils.format(adPlatConfig.platId)).setInstl(0)
                .setToken(bToken)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor is requested unless the custom param is exactly "0". A missing (null) value is
        // not equal to "0", so it still sends a floor. "1" sends a floor, while "0" omits it.
        boolean needFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (needFloorPrice) {
            bidRequest.setS2s_return_floor_price(needFloorPrice);
            // The floor comes from the configured ad price and is always sent in USD.
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }


        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice, String reason, Map<String, Object> extra) {
        // The base class is told the result first. Win and loss URLs follow only when onBidResult
        // has stored a bid.
        super.receiveBidResult(isWinBid, winPrice, reason, extra);
        if (resultBidder == null)
            return;
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // Each request builds a new RewardedAd from placementId and adMarkup, which preLoadBid and
        // onBidResult must already have set.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());

        mRewardedAd.setAdListener(mRewardedAdListener);

        mRewardedAd.load(adMarkup);
        return true;
    }

    @Override
    public boolean isLoaded() {

        // Readiness is decided by the SDK's canPlayAd, not by a local flag.
        return mRewardedAd != null && mRewardedAd.canPlayAd();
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
                // Checked again on the UI thread so play is called only if the ad can still play
                // when the runnable runs.
                if (isLoaded()) {
                    mRewardedAd.play(ctx);
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut ");

    }


    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        // The payload is kept as the markup that startRequestAd loads.
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }


    /**
     * Shared by every RewardedAd this adapter creates. Left-application and start events do
     * nothing.
     */
    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError e) {
            log("onAdFailedToLoad " + e.getErrorMessage());
            notifyRequestAdFail(e.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError e) {
            log("onAdFailedToPlay ");
            // A play failure reports the error code and message, then a close, so callers still
            // see the video end.
            notifyShowAdError(e.getCode(), e.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyVideoStarted();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The SDK creative id is recorded before success is reported, falling back to an empty
            // string if baseAd is null.
            String requestId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(requestId);

            notifyRequestAdSuccess();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // Completion is reported before the reward, and the reward is passed an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }


        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

    };
}
