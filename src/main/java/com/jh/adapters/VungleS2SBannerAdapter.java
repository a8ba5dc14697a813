/*
 * Runs a Vungle banner through server-to-server bidding. preLoadBid builds a BidRequest with the
 * app id, placement, bidding token and ad-zone fields; the server's answer comes back through
 * onBidResult, which keeps the ad markup and reports the price. startRequestAd then creates a
 * banner view and loads that markup, startShowAd adds the view to the container on the UI thread,
 * and receiveBidResult passes the result's win and loss URLs on. onFinishClearCache removes and
 * finishes the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class VungleS2SBannerAdapter extends BaseBannerAdapter {

    private VungleBannerView mBannerAd;
    /**
     * Second config value, set in preLoadBid; startRequestAd depends on preLoadBid having run
     * first.
     */
    private String placementId = null;
    public static final int ADPLAT_S2S_ID = 790;//此适配器的ID

    public VungleS2SBannerAdapter(ViewGroup container, Context ctx, AdConfig2 config,AdPlatConfig platConfig, AdListenerCallback listener) {
        super(container, ctx, config,platConfig, listener);
    }

    /**
     * Null until onBidResult runs; receiveBidResult sends nothing while it is null.
     */
    private BidResult resultBidder;

    /**
     * Payload from the bid result, passed to load; startRequestAd has to follow onBidResult for it
     * to be set.
     */
    private String adMarkup;

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        if (mBannerAd != null) {
            // The view is removed from the container before it is finished and its listener
            // cleared.
            if (rootView != null) {
                rootView.removeView(mBannerAd);
            }
            mBannerAd.finishAd();
            mBannerAd.setAdListener(null);
            mBannerAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] idValue = adPlatConfig.adIdVals.split(",");
        // Expects "appId,placementId"; fewer than two parts means no bid is offered.
        if (idValue.length < 2) {
            return null;
        }
        placementId = idValue[1];

        // Without SDK init, init is started with the app id and this round offers no bid.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, idValue[0], null);
            log(" vungle s2s not init");
            return null;
        }
        // The token comes from the application context, not from ctx.
        String token = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        // The ad-zone tag is this adapter's platId, and the zone key and type come from the
        // ad-zone config.
        return new BidRequest()
                .setAppId(idValue[0])
                .setPlacementId(placementId)
                .setPlatId(CommonUtils.format(7))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice,String reason, Map<String,Object> extra) {
        super.receiveBidResult(isWinBid,winPrice,reason,extra);

        if(resultBidder==null){
            return;
        }

        // The win price and reason go out together with the result's win URL and loss URL.
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(),
                resultBidder.getLurl(), winPrice, reason);
    }

    /**
     * 这里开始请求广告
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // A new view of the fixed banner size is built for every request.
        mBannerAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        mBannerAd.setAdListener(new BannerAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay " + vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
                // A play failure is reported and then treated as a close.
                notifyCloseAd();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                notifyRequestAdSuccess();
                // The creative id is recorded after the success notification, falling back to an
                // empty string when no ad object is given.
                setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }
        });
        // Loads the markup kept from the last onBidResult.
        mBannerAd.load(adMarkup);
        return true;
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Vungle S2S Banner " + msg);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }


        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread the view may already have been cleared, so it is added only if
                // it still exists.
                if (mBannerAd != null) {
                    addAdView(mBannerAd);
                }
            }
        });
    }
}
