/*
 * Runs a server-to-server bidding banner on the InMobi SDK, with the placement config giving
 * "appId,unitId". preLoadBid builds a bid request carrying an InMobi token, onBidResult keeps the
 * returned payload and reports its price, and receiveBidResult passes the win or loss on with the
 * bid's notice URLs. startRequestAd then builds a 320x50 dp banner inside a RelativeLayout on the
 * UI thread and loads it from that payload, and startShowAd moves the container into rootView. Two
 * volatile flags settle the order between the SDK's impression callback and startShowAd, so the
 * show is reported whichever comes first.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtil;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.jh.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class InmobiS2SBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_S2S_ID = 331;

    /**
     * Set by onBidResult; receiveBidResult needs its win and loss URLs and skips the notice while
     * it is null.
     */
    private BidResult resultBidder;
    /**
     * Bid payload that startRequestAd hands to the banner's load call.
     */
    private String mPayload;

    /**
     * Holds the loaded banner until startShowAd attaches it to rootView; null after
     * onFinishClearCache, so a later show attaches nothing.
     */
    private RelativeLayout adContainer;

    private InMobiBanner bannerAd;

    /**
     * Set when an impression arrives before startShowAd, so that startShowAd reports the show
     * itself once the view is attached.
     */
    private volatile boolean isNotifyShow = false;
    /**
     * Set by startShowAd; impressions after that report the show at once instead of waiting.
     */
    private volatile boolean startShowBannerAd = false;

    public InmobiS2SBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");

        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK view and drops the container, so the next request must build both
        // again.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (adContainer != null) {
            adContainer = null;
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity here and in the other entry points, so it must be an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // For "abc,123" the app id is "abc" and the unit is "123"; any further parts are ignored.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return null;
        }

        String unitId = splits[1];

        // While the SDK is not initialised this only starts init and returns null, so no request
        // goes out this round; a request is built only on a call made once isInit reports true.
        if (!InMobiSdkManager.getInstance().isInit()) {
            InMobiSdkManager.getInstance().initSDK(ctx, splits[0], null);
            return null;
        }

        // The token uses the same extras the banner later sets in startRequestAd.
        String token = InMobiSdk.getToken(getExtras(), "");

        return new BidRequest()
                .setAppId(splits[0])
                .setPlacementId(unitId)
                .setPlatId(CommonUtils.format(3))
                .setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setMaterialType(1)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, reason, extra);

        // super runs first; without a bid result there are no URLs, so no win or loss notice is
        // sent.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }


    /**
     * A new map on each call, shared in content by the token request and the banner.
     */
    private Map<String, String> getExtras() {
        Map<String, String> extraParameters = new HashMap<>();
        extraParameters.put("tp", "c_adv");
        extraParameters.put("tp-ver", CommonUtils.format(2.23));
        return extraParameters;
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return false;
        }

        String appkey = splits[0];
        String unitid = splits[1];

        log(" unitid: " + unitid);

        // An id string such as ",123" gives an empty appkey and ends the request with false.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All view work runs in this runnable, so startRequestAd returns true before
                // loading starts; the outcome arrives only through the listener below.
                adContainer = null;

                long adUnitId = CommonUtils.parseLong(unitid);
                bannerAd = new InMobiBanner(ctx, adUnitId);
                // With refresh off the banner keeps the creative loaded from this bid.
                bannerAd.setEnableAutoRefresh(false);
                bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                bannerAd.setExtras(getExtras());

                adContainer = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dp2px(ctx, 320.0F),
                        DensityUtil.dp2px(ctx, 50.0F));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The banner is centred at 320x50 dp inside its own container, which startShowAd
                // later places in rootView.
                adContainer.addView(bannerAd, layoutParams);

                bannerAd.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                        // Only logged; success or failure of the request is reported from the load
                        // callbacks.
                        log(" onAdFetchFailed inMobiAdRequestStatus " + inMobiAdRequestStatus.getMessage());
                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                        log(" onAdFetchSuccessful ");
                    }

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                        log(" onAdLoadSucceeded ");
                        String creativeId = adMetaInfo.getCreativeID();
                        log("creativeId:" + creativeId);
                        // The creative id is stored before success is reported, so it is set when
                        // the success notice is handled.
                        setCreativeId(creativeId);
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                        log(" onAdLoadFailed code " + inMobiAdRequestStatus.getStatusCode() + " msg " + inMobiAdRequestStatus.getMessage());
                        // The status code and message go to the log only; the failure is reported
                        // with an empty reason.
                        notifyRequestAdFail("");
                    }

                    @Override
                    public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
                        log(" onAdDisplayed ");
                    }

                    @Override
                    public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
                        log(" onAdDismissed ");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
                        log(" onAdImpression ");
                        // If startShowAd already ran, the show is reported now; otherwise it is
                        // deferred through isNotifyShow.
                        if (startShowBannerAd) {
                            notifyShowAd();
                        } else {
                            isNotifyShow = true;
                        }
                    }

                    @Override
                    public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
                        log(" onAdClicked ");
                        notifyClickAd();
                    }
                });

                log("banner load ");
                // Loads the bid payload as bytes in the platform default charset; with an empty
                // payload no load call is made here.
                if (bannerAd != null && !TextUtils.isEmpty(mPayload)) {
                    bannerAd.load(mPayload.getBytes());
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // The flag is set before the checks and the UI-thread post, so an impression arriving
        // meanwhile reports the show directly.
        startShowBannerAd = true;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dp2px(ctx, 320.0F),
                        DensityUtil.dp2px(ctx, 50.0F));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                if (rootView != null && adContainer != null) {
                    // Clears any earlier view in rootView so only this banner is shown.
                    rootView.removeAllViews();
                    rootView.addView(adContainer, layoutParams);
                    // Reports an impression that came before the view was attached.
                    if (isNotifyShow) {
                        notifyShowAd();
                    }
                }
            }
        });
    }


    private void log(String msg) {
        // Log lines are tagged with the platform id.
        String tag = adPlatConfig.platId + "------Inmobi S2S Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }
}
