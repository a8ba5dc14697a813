/*
 * Serves Vungle native ads to a banner slot through server-to-server bidding, and renders each ad
 * only when it is shown. The calls must come in this order: preLoadBid, then onBidResult, then
 * startRequestAd, then startShowAd. preLoadBid takes the app id and placement id from adIdVals and
 * builds a bid request with a Vungle bidding token. onBidResult stores the bid, its payload markup
 * and its price, and receiveBidResult reports the win or loss URLs for that stored bid.
 * startRequestAd loads a NativeAd using the stored placement and markup, vungleAdListener reports
 * load, impression, click and failure events, and startShowAd builds and attaches the banner on
 * the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VungleNativeBannerAdapter extends BaseBannerAdapter {

    private static final String TAG = "------Vungle S2S Native Banner ";
    private NativeAd mNativeAd;
    private FrameLayout mBannerLayout;
    /**
     * Public platform id constant; nothing in this class reads it.
     */
    public static final int ADPLAT_S2S_ID = 195;
    private String placementId = null;
    /**
     * Null until onBidResult runs; while it is null, receiveBidResult skips the win/loss notice.
     */
    private BidResult resultBidder;
    /**
     * Bid payload from onBidResult, which startRequestAd passes to NativeAd.load.
     */
    private String adMarkup;

    public VungleNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    /**
     * Builds a banner with a fixed 100x56 dp media area converted to pixels. After a successful
     * render, it registers mBannerLayout as the only clickable view before adding the banner, so
     * clicks and impressions reach the Vungle listener. A render failure is reported as a request
     * failure.
     */
    private void renderBannerView() {
        MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);
        new NativeBannerView.AdViewBuilder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DensityUtil.dp2px(ctx, 56.0f))
                .setMediaW(DensityUtil.dp2px(ctx, 100.0f))
                .build(ctx)
                .render(new NativeBannerView.AdRenderListener() {
                    @Override
                    public void onRenderSuccess(NativeBannerView nativeBannerView) {
                        log("onRenderSuccess ");
                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(mBannerLayout);
                        mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickViews);
                        addAdView(nativeBannerView);
                    }

                    @Override
                    public void onRenderFail(String message) {
                        log("onRenderFail ");
                        notifyRequestAdFail(message);
                    }
                });
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals is split on commas into the app id and placement id. For example, "app1,place1"
        // gives app id "app1" and placement "place1"; fewer than two parts means no bid request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        placementId = ids[1];
        // When the SDK is not initialised, this call starts initialisation with the app id and
        // returns null, so this bidding round is skipped.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }
        // The bidding token is read from the application context rather than ctx.
        String token = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        return new BidRequest().setAppId(ids[0]).setPlacementId(placementId).setPlatId(CommonUtils.format(7))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId)).setInstl(0).setToken(token)
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        // The base class handles the result first; the win or loss URLs from the stored bid are
        // reported only when a bid was received.
        super.receiveBidResult(isWin, winPrice, reason, extra);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // A new NativeAd is created on each request, using the placement set by preLoadBid and the
        // markup set by onBidResult.
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(vungleAdListener);
        mNativeAd.load(adMarkup);
        return true;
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
                // Renders only when an ad exists and has a non-empty title, which makes a cleared
                // or unloaded ad a no-op.
                if (mNativeAd!=null && !TextUtils.isEmpty(mNativeAd.getAdTitle())){
                    renderBannerView();
                }
            }
        });
    }

    /**
     * Removes the banner layout from the root view, unregisters the ad's views and drops the ad,
     * so a later startShowAd will not render.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        vungleAdListener = null;
        if (rootView != null) {
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    NativeAdListener vungleAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Uses an empty creative id when no ad object is passed.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {// 展示事件
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {// 点击事件
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Failures are ignored after a timeout or once the Activity is gone, so a late error
            // does not report a second failure.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                // 请求失败处理
                notifyRequestAdFail(vungleError.getErrorMessage());
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // A playback failure is reported as a show error with Vungle's code and message, not
            // as a request failure.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
        }
    };

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
