/*
 * Places a Mintegral bidding native ad in a banner slot through a server-to-server bid. preLoadBid
 * builds the bid request from the comma-separated id config, and onBidResult stores the returned
 * payload and reports the price. startRequestAd then creates the native handler on the UI thread
 * and loads that payload. The listener checks the campaign, renders it into a NativeBannerView and
 * reports success only after rendering. startShowAd registers that view with the handler and adds
 * it to the container; the isloaded and isShowed flags carry state across these steps and are
 * reset at each new bid.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class MintegralS2SNativeBannerAdapter extends BaseBannerAdapter2 {
    /**
     * Created on each startRequestAd call. onFinishClearCache releases it only after an impression
     * has been logged.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * First campaign from the last load. startShowAd needs it to register the rendered view.
     */
    private Campaign campaign;
    /**
     * mPayload comes from onBidResult; the two ids are parsed in preLoadBid. startRequestAd loads
     * only when mPayload is non-empty.
     */
    private String mPayload, mAppid, mUnitid;

    /**
     * Kept so receiveBidResult can report the win and loss notice URLs of this bid.
     */
    private BidResult resultBidder;

    private NativeBannerView nativeView;

    /**
     * Set only after the banner view renders successfully, not when the SDK reports the load.
     */
    private boolean isloaded = false;
    private boolean isShowed = false; //判断是否显示过

    public static final int ADPLAT_S2S_ID = 136;

    public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    /**
     * Prefixes each debug log line with the configured platform id and this adapter's label.
     */
    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S Native Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    /**
     * Stores the bid result before reporting its price. This keeps the payload ready for
     * startRequestAd and the notice URLs ready for receiveBidResult.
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
     * Drops the listener reference. Only when an impression has been logged does it release the
     * bid handler, clear the handler's listener and report the ad as closed. A handler that was
     * never shown is left in place.
     */
    @Override
    public void onFinishClearCache() {
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            if (isShowed) {
                mMBNativeHandler.bidRelease();
                mMBNativeHandler.setAdListener(null);
                mMBNativeHandler = null;
                isShowed = false;

                notifyCloseAd();
            }
        }
    }

    /**
     * Returns null, so no bid is made, when the config has fewer than three comma-separated
     * values, the third value is empty, or the context is missing or finishing. For example,
     * "a,b,c" gives app id "a" and unit id "c"; the middle value is not read here. If the SDK is
     * not initialized, this call starts initialization and still returns null. Otherwise the buyer
     * uid from BidManager becomes the request token.
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Resets both flags so state left from a previous ad cannot make this bid look loaded or
        // shown.
        isloaded = false;
        isShowed = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3)
            return null;

        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid))
            return null;
        // The context is cast to Activity here and throughout, so it must be an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return null;

        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        return new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(CommonUtils.format(15)).setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0).setToken(buyerid).setSdkVer("MAL_16.5.91").setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    /**
     * After the base class handles the outcome, forwards the win or loss with the stored notice
     * URLs. If no bid result ever arrived, nothing more is reported.
     */
    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, reason, extra);
        if (resultBidder == null)
            return;
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    /**
     * Marks an already built view as timed out. If no view exists yet, nothing happens here; the
     * listener itself ignores load results once isTimeOut is set.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (nativeView != null) {
            nativeView.setTimeOut();
        }
    }

    /**
     * Checks the same three-value id layout as preLoadBid but requires both the app id and the
     * unit id. It then schedules handler creation on the UI thread and returns true before any
     * load happens. The outcome arrives through mNativeAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3)
            return false;
        String appId = ids[0];
        String appKey = ids[1];
        String unitId = ids[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId))
            return false;
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests one ad with video allowed; an empty string is passed in place of the
                // first id argument.
                Map<String, Object> nativeParams = MBBidNativeHandler.getNativeProperties("", unitId);
                nativeParams.put("ad_num", 1);
                nativeParams.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(nativeParams, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // The load starts only when a bid payload exists. Without an earlier onBidResult,
                // the handler is created but never loads.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        return true;
    }

    /**
     * Callbacks from the native handler. Each load result is ignored after a timeout or when the
     * activity is finishing.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoadError(String errorMsg) {
            log("onAdLoadError: " + errorMsg);
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing())
                    notifyRequestAdFail("onAdLoadError");
            }
        }

        @Override
        public void onAdLoaded(List<Campaign> campaigns, int template) {
            log("onAdLoaded");
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    // A load with no campaign, a first campaign with no app name, or one with no
                    // image URL is reported as a failure.
                    if (campaigns == null || campaigns.isEmpty()) {
                        log("素材加载错误");
                        notifyRequestAdFail("素材加载错误");
                        return;
                    }
                    campaign = campaigns.get(0);
                    if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                        log("素材加载错误");
                        notifyRequestAdFail("素材加载错误");
                        return;
                    }
                    if (TextUtils.isEmpty(campaign.getImageUrl())) {
                        notifyRequestAdFail("url is null");
                        return;
                    }
                    String title = campaign.getAppName();
                    String desc = campaign.getAppDesc();
                    String ctaText = campaign.getAdCall();
                    // Falls back to a default call-to-action label when the campaign has none.
                    if (ctaText == null) {
                        ctaText = "look over now";
                    }
                    MBAdChoice choice = new MBAdChoice(ctx);
                    choice.setCampaign(campaign);
                    // Repeats the timeout and activity checks right before the view is built and
                    // rendered.
                    if (!isTimeOut) {
                        if (ctx != null && !((Activity) ctx).isFinishing()) {
                            NativeBannerView.AdViewBuilder builder = new NativeBannerView.AdViewBuilder();
                            nativeView = builder.setRenderType(0)
                                    .setNativeAdLayout(new RelativeLayout(ctx))
                                    .setTitle(title)
                                    .setMediaUrl(campaign.getImageUrl())
                                    .setDesc(desc)
                                    .setCtaText(ctaText)
                                    .setAdOptionsView(choice)
                                    .setBannerType(adzConfig.bannerType)
                                    .build(ctx);
                            // Success is reported only after rendering. isloaded is set after the
                            // notify call, so isLoaded still returns false while listeners handle
                            // that success.
                            nativeView.render(new NativeBannerView.AdRenderListener() {
                                @Override
                                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                                    log("onRenderSuccess");
                                    notifyRequestAdSuccess();
                                    isloaded = true;
                                }

                                @Override
                                public void onRenderFail(String msg) {
                                    log("onRenderFail: " + msg);
                                    notifyRequestAdFail("onRenderFail");
                                }
                            });
                        }
                    }

                }
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> frames) {
            log("onAdFramesLoaded");

        }

        // The impression marks the ad as shown, which is what lets onFinishClearCache release the
        // handler.
        @Override
        public void onLoggingImpression(int adSourceType) {
            log("onLoggingImpression");
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }
    };

    /**
     * Needs the handler, the rendered view and the campaign all present, or nothing is shown. The
     * view is registered with the handler for this campaign, then centered in the container at
     * full width and wrap-content height.
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (mMBNativeHandler != null && nativeView != null && campaign != null) {
            mMBNativeHandler.registerView(nativeView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(nativeView, layoutParams);
        }
    }
}
