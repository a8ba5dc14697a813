/*
 * Serves a Mintegral native ad through server-to-server bidding and shows it as a banner-sized
 * NativeBannerView. preLoadBid builds a BidRequest from the comma-separated adIdVals and the buyer
 * token, and onBidResult stores the bid payload. startRequestAd then creates a handler on the UI
 * thread and calls bidLoad with that payload. The listener turns the first returned campaign into
 * a rendered view, which stays cached until startShowAd registers it and adds it to the container.
 * receiveBidResult forwards the win or loss with the stored bid's notice URLs.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class MintegralNativeBannerAdapter extends BaseBannerAdapter {

    public final static int ADPLAT_S2S_ID = 136;
    private MBBidNativeHandler mMBNativeHandler;
    private com.jh.view.NativeBannerView mNativeBannerView;
    /**
     * Set only after a successful render; startShowAd shows nothing while this is null.
     */
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;
    /**
     * The first campaign from the latest load; at show time it is registered with the handler
     * together with the cached view.
     */
    private Campaign campaign = null;
    private String mUnitid;
    private String mAppid;
    /**
     * Bid payload from onBidResult. Without it, startRequestAd creates the handler but never calls
     * bidLoad, so nothing loads.
     */
    private String mPayload;
    /**
     * Kept so that receiveBidResult can pass on this bid's win and loss notice URLs.
     */
    private BidResult resultBidder;
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // A null or empty list fails the request at once.
            if(list == null || list.isEmpty()){
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            // Only the first campaign is used, which matches the ad_num of 1 set when the handler
            // is built.
            campaign = list.get(0);
            if(campaign != null && !TextUtils.isEmpty(campaign.getAppName())){
                // The image URL becomes the view's media, so a campaign without one fails the
                // request.
                if(TextUtils.isEmpty(campaign.getImageUrl())){
                    notifyRequestAdFail("url is null");
                }else {
                    String title = campaign.getAppName();
                    String desc = campaign.getAppDesc();
                    String adcallto = campaign.getAdCall();
                    // The SDK may give no call-to-action text, so fixed text is used in that case.
                    if (adcallto == null) {
                        adcallto = "look over now";
                    }

                    // The creative id is read from the handler that performed this load.
                    if(mMBNativeHandler != null){
                        String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                        log("creativeId:"+ creativeId);
                        setCreativeId(creativeId);
                    }

                    // Building the view requires an Activity context that is still alive; the cast
                    // assumes ctx is an Activity.
                    if (ctx != null && !((Activity) ctx).isFinishing()) {
                        MBAdChoice adChoice = new MBAdChoice(ctx);
                        adChoice.setCampaign(campaign);
                        mNativeBannerView = new com.jh.view.NativeBannerView.AdViewBuilder()
                                .setRenderType(0)
                                .setNativeAdLayout(new RelativeLayout(ctx))
                                .setTitle(title)
                                .setMediaUrl(campaign.getImageUrl())
                                .setDesc(desc)
                                .setCtaText(adcallto)
                                .setAdOptionsView(adChoice)
                                .build(ctx);
                        mNativeBannerView.render(new com.jh.view.NativeBannerView.AdRenderListener() {
                            @Override
                            public void onRenderFail(String message) {
                                log("onRenderFail: "+ message);
                                notifyRequestAdFail("onRenderFail");
                            }

                            @Override
                            public void onRenderSuccess(com.jh.view.NativeBannerView view) {
                                log("onRenderSuccess");
                                // The view is cached before success is reported, so startShowAd
                                // can find it as soon as the caller reacts to success.
                                cacheNativeBannerView = view;
                                notifyRequestAdSuccess();
                            }
                        });
                    }
                }
            }else{
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: "+ s);
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            notifyShowAd();
        }
    };

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context,
                                  AdConfig2 config,
                                  AdPlatConfig platConfig,
                                  AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    private void log(String msg) {
        // The tag is prefixed with platId so that log lines from different configured platforms
        // can be told apart.
        String tag = adPlatConfig.platId +"------Mintegral S2S Native Banner ";
        com.jh.utils.LogUtils.LogDByDebug(tag + msg);
    }

    /**
     * Returns true once loading is scheduled on the UI thread; success or failure arrives later
     * through mNativeAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // At least three parts are required; for example, "app,key,unit" gives appId "app" and
        // unitId "unit".
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appId = ids[0];
        String appKey = ids[1];
        String unitId = ids[2];
        log(" unitid: " + unitId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created on the UI thread and asks for a single campaign (ad_num
                // 1) with video allowed.
                Map<String, Object> adProperties = MBBidNativeHandler.getNativeProperties("", unitId);
                adProperties.put("ad_num", 1);
                adProperties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(adProperties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // bidLoad needs the payload from onBidResult, so a bid must be received before
                // this request.
                if(mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)){
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });

        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }

        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }

        if (campaign != null) {
            campaign = null;
        }

        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        if(!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The buyer uid from BidManager is sent as the token of the bid request.
        String token = BidManager.getBuyerUid(ctx) ;
        log(" preLoadBid buyerid "+ token);

        // The request carries the app and unit ids from adIdVals, the formatted platform ids, the
        // buyer token, and the adz code and type from the adz config.
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(com.common.common.utils.CommonUtils.format(15))
                .setAdzTag(com.common.common.utils.CommonUtils.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");

        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload "+ mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWin, double realPrice, String lossReason, Map<String, Object> winLossInfoMap) {
        super.receiveBidResult(isWin, realPrice, lossReason, winLossInfoMap);

        // With no stored bid there are no notice URLs, so only the base class handles the outcome.
        if(resultBidder == null){
            return;
        }

        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), realPrice, lossReason);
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
                // All three must be present: a load finished, rendering succeeded, and the cache
                // has not been cleared since.
                if(mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null){
                    // 展现nativeAdView
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                    // The ad spans the container's width, wraps its content's height, and is
                    // centred in the parent.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, layoutParams);
                }
            }
        });
    }
}
