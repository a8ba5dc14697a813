/*
 * Shows Mintegral banners won through server-to-server bidding. preLoadBid parses adIdVals, makes
 * sure the SDK is initialized and builds a BidRequest whose token is the SDK buyer uid.
 * onBidResult stores the winning payload and reports its price. receiveBidResult forwards the
 * auction outcome with the stored win and loss URLs. startRequestAd then builds an MBBannerView on
 * the UI thread and loads it from that payload, so preLoadBid and onBidResult must run before it.
 * startShowAd places the view in rootView with layout params chosen by screen orientation, and the
 * lifecycle methods pass pause, resume and release through to the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class MintegralS2SBannerAdapter extends BaseBannerAdapter {

    public final static int ADPLAT_S2S_ID = 789;
    private MBBannerView mMBBannerView;
    /**
     * Bid payload from onBidResult. startRequestAd starts a load only when it is non-empty.
     */
    private String mPayload;
    /**
     * Kept so receiveBidResult can pass the win and loss URLs of the stored bid.
     */
    private BidResult resultBidder;

    /**
     * Set by preLoadBid. The banner in startRequestAd is initialized with mUnitid, so it holds a
     * value only after a preLoadBid call got past the length check.
     */
    private String mAppid;
    private String mUnitid;

    public MintegralS2SBannerAdapter(ViewGroup rootView, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(rootView, context, config, platConfig, listener);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated fields. Index 0 is the app id and index 2
        // the unit id, and index 1 is not read here. For example, "a,b,c" gives app id "a" and
        // unit id "c".
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3)
            return null;
        mAppid = splits[0];
        mUnitid = splits[2];

        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing())
            return null;
        // When the SDK is not yet initialized, this call starts init with the full adIdVals string
        // and returns null, so this round sends no bid. A later call can bid once isInit reports
        // true.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return null;
        }
        // The buyer uid from the Mintegral bid manager is sent as the request token.
        String buyeruid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyeruid);

        // The request carries the placement ids, the configured adz code and type, an instl value
        // of 0, and the buyer-uid token.
        return new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
                .setPlatId(CommonUtils.format(15)).setAdzTag(CommonUtils.format(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyeruid).setSdkVer("MAL_16.5.91")

                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType)


        ;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        // The payload is what startRequestAd later passes to loadFromBid.
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }


    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> extra) {
        // The base class is always told the result. Win and loss URLs are sent only when a bid
        // result was stored by onBidResult.
        super.receiveBidResult(isWin, winPrice, reason, extra);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winPrice, reason);
    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");

        // The same three-field layout as in preLoadBid is required before any view is built.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) {
            return false;
        }

        String appId = splits[0];
        String placementId = splits[1];
        String unitid = splits[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Screen size is read from the application context. Width greater than height is
                // treated as landscape.
                int w = DensityUtil.getScreenWidth(UserAppHelper.getApplication());
                int h = DensityUtil.getScreenHeight(UserAppHelper.getApplication());

                mMBBannerView = new MBBannerView(ctx);

                // Landscape uses a fixed 320 by 50 banner. Portrait spans the screen width at a
                // height of 56 dp converted to pixels.
                if (w > h) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, DensityUtil.getScreenWidth(ctx), DensityUtil.dp2px(ctx, 56)), "", mUnitid);
                }


                // The close button is hidden and the refresh time is set to 0 before the listener
                // is attached and the load starts.
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // The listener maps load, impression, click and close events to the base notify
                // calls. Full-screen and leave-app events are only logged.
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                        log("onLoadFailed: " + s);
                        // The failure is reported with an empty reason, and the SDK message
                        // appears only in the log.
                        notifyRequestAdFail("");

                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");

                    }

                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");

                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }
                });

                // The view is loaded only from the bid payload. Without a payload from onBidResult
                // the view is created but nothing is loaded here.
                if (mMBBannerView != null && !TextUtils.isEmpty(mPayload)) {
                    mMBBannerView.loadFromBid(mPayload);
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

                if (rootView != null) {
                    // Existing children are removed first so the root holds only this banner.
                    rootView.removeAllViews();

                    RelativeLayout.LayoutParams adParams;

                    int w = DensityUtil.getScreenWidth(UserAppHelper.getApplication());
                    int h = DensityUtil.getScreenHeight(UserAppHelper.getApplication());

                    // The layout size follows the same orientation test used when the banner size
                    // was chosen in startRequestAd.
                    if (w > h) {
                        adParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(UserAppHelper.getApplication(), 320), DensityUtil.dp2px(UserAppHelper.getApplication(), 50));
                    } else {
                        adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(UserApp.curApp(), 56));
                    }

                    adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    if (null != mMBBannerView) {
                        // The banner's request id is recorded as the creative id before the view
                        // is added.
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);

                        mMBBannerView.setLayoutParams(adParams);
                        rootView.addView(mMBBannerView);
                    }
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            // The SDK view is released, but the field keeps its reference, and onResume and
            // onPause still forward to it.
            mMBBannerView.release();
        }

    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded only once startRequestAd has created the view.
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }
}
