/*
 * Serves an InMobi native ad as a banner through server-to-server bidding. preLoadBid builds a bid
 * request carrying an InMobi token. onBidResult keeps the returned bid and its payload and reports
 * the price. startRequestAd then creates an InMobiNative on the UI thread and loads it from that
 * payload. Once the ad is loaded, startShowAd builds a NativeBannerView from its assets and places
 * it in rootView, while receiveBidResult passes the stored win and loss URLs on. The calls depend
 * on this order, and bidResult, mPayload, inMobiNative and nativeBannerView are shared between
 * them.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtil;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.jh.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class InMobiNativeBannerS2sAdapter extends BaseBannerAdapter {
    //平台渠道ID
    public static final int ADPLAT_S2S_ID = 332;

    /**
     * View built by render; onFinishClearCache removes it from whichever parent holds it.
     */
    private com.jh.view.NativeBannerView nativeBannerView;

    /**
     * Native ad created in startRequestAd. It is used for lifecycle forwarding, rendering and
     * click reporting, and is destroyed in onFinishClearCache.
     */
    private InMobiNative inMobiNative;

    /**
     * Bid response from onBidResult; receiveBidResult does nothing of its own until this is set.
     */
    private BidResult bidResult;

    /**
     * Ad markup from the bid response. startRequestAd loads the native ad from these bytes, and
     * without it no load is started.
     */
    private String mPayload;

    public InMobiNativeBannerS2sAdapter(ViewGroup viewGroup, Context ctx, AdConfig2 config, AdPlatConfig
            platConfig, AdListenerCallback listener) {
        super(viewGroup, ctx, config, platConfig, listener);
    }

    @Override
    public void onResume() {
        log("onResume");
        // Activity resume and pause are forwarded to the native ad only when one exists.
        if (inMobiNative != null) {
            inMobiNative.resume();
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        if (inMobiNative != null) {
            inMobiNative.pause();
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The view is detached before the ad is destroyed. Any exception in this cleanup is
        // printed rather than passed to the caller.
        try {
            if (nativeBannerView != null && nativeBannerView.getParent() != null) {
                ((ViewGroup) nativeBannerView.getParent()).removeView(nativeBannerView);
            }
            if(inMobiNative != null){
                inMobiNative.destroy();
                inMobiNative = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, winPrice, reason, extra);

        // Win and loss notification needs the nurl and lurl from the stored bid, so without a bid
        // result only the base class handling runs.
        if (bidResult == null) {
            return;
        }
        notifyDisplayWinner(isWinBid, bidResult.getNurl(), bidResult.getLurl(), winPrice, reason);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        // The payload must be stored before startRequestAd runs, since the load reads mPayload.
        this.bidResult = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.bidResult.getPrice());
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        // Returns null, meaning no bid request is made, when the activity is gone, when adIdVals
        // has fewer than two comma-separated parts, or while the SDK is still initializing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2)
            return null;
        String pid = ids[1];

        // The init check and token step go through InMobiSdkManager; while it reports not
        // initialized, init is started and no bid request is made this time.
        if (!InMobiSdkManager.getInstance().isInit()) {
            InMobiSdkManager.getInstance().initSDK(ctx, ids[0], null);
            return null;
        }

        // The token is built with the same extras that are later set on the native ad. It is sent
        // together with the app id, the placement id and the zone code and type from adzConfig.
        String s2sToken = InMobiSdk.getToken(getExtras(), "");
        return new BidRequest()
                .setAppId(ids[0])
                .setPlacementId(pid)
                .setPlatId(CommonUtils.format(3))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(s2sToken)
                .setMaterialType(2)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals is read as "appId,unitId": for "app1,12345" the placement id becomes 12345
        // after parseLong.
        String[] idvals = adPlatConfig.adIdVals.split(",");
        if (idvals.length < 2)
            return false;

        String appId = idvals[0];
        String unitId = idvals[1];

        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // InMobiNative is created and loaded on the UI thread. startRequestAd returns true
                // as soon as this task is posted, and the real outcome arrives through the
                // listener below.
                long placementId = CommonUtils.parseLong(unitId);
                inMobiNative = new InMobiNative(ctx, placementId, new NativeAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                        // A successful load records the creative id and reports success; a failed
                        // load forwards InMobi's message as the failure reason.
                        log(" onAdLoadSucceeded ");

                        String creativeID = adMetaInfo.getCreativeID();
                        log("creativeId:" + creativeID);
                        setCreativeId(creativeID);
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                        log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                        notifyRequestAdFail(inMobiAdRequestStatus.getMessage());
                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                        log("onAdFetchSuccessful: ");
                    }

                    @Override
                    public void onAdImpression(@NonNull InMobiNative inMobiNative) {
                        log("onAdImpressed");
                        notifyShowAd();
                    }

                    @Override
                    public void onAdClicked(@NonNull InMobiNative inMobiNative) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
                        // When InMobi reports that its full-screen view was dismissed, the ad is
                        // reported closed.
                        log("onAdFullScreenDismissed");
                        notifyCloseAd();
                    }
                });

                inMobiNative.setExtras(getExtras());

                log("banner load ");
                if (inMobiNative != null) {
                    // Loading needs the bid payload: when mPayload is empty, no load call is made.
                    // getBytes uses the platform default charset.
                    if(!TextUtils.isEmpty(mPayload)){
                        inMobiNative.load(mPayload.getBytes());
                    }
                }
            }
        });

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
                // Rendering is skipped when the ad has no title or no description, so such an ad
                // is never added to rootView. This relies on startRequestAd having created
                // inMobiNative.
                if (TextUtils.isEmpty(inMobiNative.getAdTitle()) || TextUtils.isEmpty(inMobiNative.getAdDescription()))
                    return;
                render(ctx, inMobiNative);
            }
        });
    }

    private void render(Context context, InMobiNative nativeAd) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The primary view is requested at 100dp wide. When it exists, a media-style banner is
        // built; otherwise the icon URL is used. With neither, the request is reported as failed.
        View mediaView = nativeAd.getPrimaryViewOfWidth(context, relativeLayout, relativeLayout,
                DensityUtil.dp2px(context, 100));
        log("getAdIconUrl " + nativeAd.getAdIconUrl());
        if (mediaView != null) {
            //média
            nativeBannerView = new com.jh.view.NativeBannerView.AdViewBuilder()
                    .setRenderType(1)
                    .setNativeAdLayout(relativeLayout)
                    .setMediaView(mediaView)
                    .setTitle(nativeAd.getAdTitle())
                    .setDesc(nativeAd.getAdDescription())
                    .setCtaText(nativeAd.getAdCtaText())
                    .setMediaLayoutType(2)
                    .setMediaW(DensityUtil.dp2px(context, 100))
                    .setFixType(1)
                    .build(context);
        } else if (!TextUtils.isEmpty(nativeAd.getAdIconUrl())) {
            //以Icon类型为主
            nativeBannerView = new com.jh.view.NativeBannerView.AdViewBuilder()
                    .setRenderType(0)
                    .setNativeAdLayout(relativeLayout)
                    .setTitle(nativeAd.getAdTitle())
                    .setDesc(nativeAd.getAdDescription())
                    .setCtaText(nativeAd.getAdCtaText())
                    .setMediaUrl(nativeAd.getAdIconUrl())
                    .build(context);
        } else {
            notifyRequestAdFail(" bannerView null");
            return;
        }
        // Rendering reports back through this listener. On success, the container's previous
        // children are replaced by the ad, centered in rootView.
        nativeBannerView.render(new com.jh.view.NativeBannerView.AdRenderListener() {
            @Override
            public void onRenderFail(String s) {
                notifyRequestAdFail(" bannerView null");
            }

            @Override
            public void onRenderSuccess(com.jh.view.NativeBannerView adView) {
                if (rootView != null && adView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.removeAllViews();
                    rootView.addView(adView, params);
                    // A click anywhere on the banner view is reported to InMobi, which also opens
                    // the landing page.
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            log(" adContainer onClick ");
                            if (null != nativeAd)
                                nativeAd.reportAdClickAndOpenLandingPage();
                        }
                    });
                }
            }
        });
    }

    private Map<String, String> getExtras() {
        // Builds a new map with two fixed entries on each call; the token in preLoadBid and the
        // native ad's extras both use it.
        Map<String, String> extras = new HashMap<>();
        extras.put("tp", "c_adv");
        extras.put("tp-ver", CommonUtils.format(2.23));
        return extras;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Inmobi S2S NativeBanner ";
        LogUtils.LogDByDebug(tag + msg);
    }

}
