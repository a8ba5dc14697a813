/*
 * Requests a Google native ad for a banner slot, checks that it has a headline, a call to action
 * and at least one image and no video, and wraps it in a NativeBannerView that is rendered ahead
 * of time. The flow runs in a fixed order. startRequestAd parses the ad unit id into mPid and
 * starts an AdLoader wired to the two listener fields. nativeAdLoadedListener then validates the
 * ad, builds the views and, only when rendering succeeds, stores the result in cacheBannerView and
 * reports success. startShowAd later attaches that cached view on the UI thread, while adListener
 * reports load errors, impressions and a single click per ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;

public class GoogleNativeBannerAdapter extends BaseBannerAdapter {
    /**
     * Public platform id constant for callers; no code in this class reads it.
     */
    public static final int ADPLAT_ID = 144;

    private NativeAd mNativeAd;
    private NativeBannerView nativeBannerView;
    private NativeAdView nativeAdView;
    /**
     * Ensures only one click is reported per loaded ad; it is reset to false in onNativeAdLoaded
     * and set by whichever of onAdClicked or onAdOpened fires first.
     */
    private boolean mHasBannerClick = false;
    /**
     * Assigned only in the render-success callback, so it is non-null only once an ad has been
     * fully validated and rendered; startShowAd shows nothing while it is null.
     */
    private NativeBannerView cacheBannerView;
    /**
     * Ad unit id taken from adIdVals in startRequestAd; both the AdLoader and getRequest use it,
     * so it must be set before a load starts.
     */
    private String mPid;

    public GoogleNativeBannerAdapter(ViewGroup viewGroup, Context context,
                                     AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    /**
     * Delegates request construction to AdRequestHelper, passing the current ad unit id along with
     * the context.
     */
    private AdRequest getRequest(Context context) {
        return AdRequestHelper.getInstance().getRequest(context, null, mPid);
    }

    /**
     * Drops the references to both listeners and the cached banner, and destroys the loaded native
     * ad so the SDK can release its resources.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (nativeAdLoadedListener != null) {
            nativeAdLoadedListener = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (cacheBannerView != null) {
            cacheBannerView = null;
        }
    }

    /**
     * Returns true only when a load has actually been dispatched. An empty unit id, a missing or
     * finishing Activity, or an SDK that is not yet initialised all return false without loading.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length >= 2) {
            // adIdVals is "appId,adUnitId": the second part is the ad unit id; for example "a,b,c"
            // gives "b". Fewer than two parts fails the request.
            mPid = ids[1];
            log("pid : " + mPid);
            if (TextUtils.isEmpty(mPid)) {
                return false;
            }
            // ctx is cast to Activity here and in the other methods, so this adapter requires an
            // Activity context; any other Context throws ClassCastException.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // When the SDK is not ready, this call starts initialisation and reports the current
            // attempt as failed instead of waiting for it to finish.
            if (!AdSdkManager.getInstance().isInit()) {
                AdSdkManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
            log("start request");
            // Image URLs are not requested alone, so the SDK downloads the image drawables itself.
            // The loaded listener depends on this, because it reads
            // getImages().get(0).getDrawable() as the main image.
            AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
            builder.forNativeAd(nativeAdLoadedListener)
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(false)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .setRequestMultipleImages(true)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                            .build());
            AdLoader adLoader = builder.build();
            adLoader.loadAd(getRequest(ctx));
            return true;
        }
        return false;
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
                if (cacheBannerView != null) {
                    addAdView(cacheBannerView);
                }
            }
        });
    }

    /**
     * Applies its checks in order, and the first failing check reports "onAdFailedToLoad" and
     * stops. The checks are a null headline, a null call to action, video media, and a missing or
     * empty image list.
     */
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            // Video ads are rejected because the banner shows a single static drawable as its main
            // image.
            if (unifiedNativeAd.getMediaContent() != null) {
                if (unifiedNativeAd.getMediaContent().hasVideoContent()) {
                    log("mediaView getMediaContent " + unifiedNativeAd.getMediaContent().hasVideoContent());
                    notifyRequestAdFail("onAdFailedToLoad");
                    return;
                }
            }

            if (unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().size() == 0) {
                log("requestNativeAds unifiedNativeAd.getImages() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success");
            mNativeAd = unifiedNativeAd;
            // The response id is recorded as the creative id whenever response info is available.
            if (mNativeAd.getResponseInfo() != null) {
                String creativeId = mNativeAd.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // A new ad starts with no click recorded, so its first click or open will be reported.
            mHasBannerClick = false;
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // The media, headline, body and call-to-action views are registered on the
            // NativeAdView before setNativeAd is called, so the SDK can attach its impression and
            // click tracking to them.
            nativeAdView = new NativeAdView(ctx);
            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);

            TextView headlineView = new TextView(ctx);
            nativeAdView.setHeadlineView(headlineView);

            TextView bodyView = new TextView(ctx);
            nativeAdView.setBodyView(bodyView);

            TextView actionView = new TextView(ctx);
            nativeAdView.setCallToActionView(actionView);
            nativeAdView.setNativeAd(mNativeAd);

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The description falls back to the headline when the body is empty or null. For
            // example, body "" with headline "Play now" gives the description "Play now".
            nativeBannerView = new NativeBannerView.AdViewBuilder()
                    .setRenderType(1)
                    .setNativeAdLayout(nativeAdView)
                    .setMediaView(mediaView)
                    .setTitle(mNativeAd.getHeadline())
                    .setTitleView(headlineView)
                    .setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody()
                            : mNativeAd.getHeadline())
                    .setDescView(bodyView)
                    .setCtaText(mNativeAd.getCallToAction())
                    .setActionView(actionView)
                    .setMediaLayoutType(0)
                    .setFixType(2)
                    .setMainDrawable(mNativeAd.getImages().get(0).getDrawable())
                    .build(ctx);
            // 进行渲染
            nativeBannerView.render(new NativeBannerView.AdRenderListener() {
                // Success is reported only after rendering finishes, and only after the rendered
                // view has been cached, so a later startShowAd will have something to attach.
                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    cacheBannerView = nativeBannerView;
                    notifyRequestAdSuccess();
                }

                @Override
                public void onRenderFail(String reason) {
                    log("render fail");
                    notifyRequestAdFail("onAdFailedToLoad");
                }
            });
        }
    };

    /**
     * Passed to the AdLoader in startRequestAd. Load errors are forwarded with their numeric code,
     * so an error with code 3 is reported as "FailedToLoad = 3".
     */
    private AdListener adListener = new AdListener() {
        /**
         * 请求失败
         * @param error the error that occurred.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            log("FailedToLoad = " + error.getCode());
            notifyRequestAdFail("FailedToLoad = " + error.getCode());
        }

        /**
         * 请求成功
         */
        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        /**
         * 展示事件回调
         */
        @Override
        public void onAdImpression() {
            // 展示事件回调
            log("onAdImpression");
            // The SDK's impression callback is the only place a show is reported.
            notifyShowAd();
        }

        /**
         * 点击事件回调
         */
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            // Shares mHasBannerClick with onAdOpened, so a click followed by an open counts as one
            // click.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        /**
         * 打开落地页回调
         */
        @Override
        public void onAdOpened() {
            log("Opened");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        /**
         * 关闭落地页回调
         */
        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }
    };

    private void log(String msg) {
        // Prefixes every message with the platform id from adPlatConfig, so log lines can be
        // traced to this adapter.
        LogUtils.LogDByDebug(adPlatConfig.platId + "------A4g Native Banner " + msg);
    }
}
