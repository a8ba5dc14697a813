/*
 * Requests, shows and bids on a Bigo banner ad. startRequestAd reads the app and slot ids from the
 * platform config and makes sure the Bigo SDK is initialized. It then loads a banner whose result
 * arrives in adLoadListener. The loaded ad is kept in mBannerAd: startShowAd attaches it on the UI
 * thread, receiveBidResult uses it to report a win or loss back to Bigo in bidding mode, and
 * onFinishClearCache destroys it. A load must succeed before showing or bid reporting has anything
 * to act on.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtils;

import java.util.Map;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;
import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;

public class BigoBannerAdapter extends BaseBannerAdapter {
    // 平台渠道ID
    public final static int ADPLAT_ID = 154;
    // c2s 枚举值
    public final static int ADPLAT_C2S_ID = 224;

    /**
     * Loaded banner, set only by onAdLoaded and cleared by onFinishClearCache, so null means
     * nothing is ready to show or report.
     */
    private BannerAd mBannerAd;

    public BigoBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 config, AdPlatConfig platConfig, AdListenerCallback listener) {
        super(viewGroup, context, config, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // adIdVals holds "appId,slotId": for "abc,123" appId is "abc" and slotId is "123". Fewer
        // than two parts fails the request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2)
            return false;
        String appId = ids[0];
        String slotId = ids[1];
        log("pid : " + slotId);
        // ctx is cast to Activity here and in startShowAd, so the adapter requires an Activity
        // context.
        if (TextUtils.isEmpty(appId) || slotId == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not yet initialized, init is started and this attempt reports failure; a
        // later request made after init has completed goes on to load.
        if (!BigoSdkManager.getInstance().isInit()) {
            BigoSdkManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }

        log("start request");
        AdSize adSize = AdSize.BANNER;

        BannerAdRequest request = new BannerAdRequest.Builder()
                .withSlotId(slotId)
                .withAdSizes(adSize)
                .build();
        BannerAdLoader bannerAdLoader = new BannerAdLoader.Builder()
                .withAdLoadListener(adLoadListener)
                .build();

        bannerAdLoader.loadAd(request);

        log("return true");
        return true;
    }

    /**
     * Load results. A failure or a missing ad view reports a request failure. Otherwise the ad is
     * stored, its creative id is recorded, and impression and click callbacks are wired before
     * success is reported.
     */
    AdLoadListener<BannerAd> adLoadListener = new AdLoadListener<BannerAd>() {
        @Override
        public void onError(@NonNull AdError error) {
            log("onError : " + error.getMessage());
            notifyRequestAdFail("onError");
        }

        @Override
        public void onAdLoaded(@NonNull BannerAd bannerAd) {
            if (bannerAd == null || bannerAd.adView() == null) {
                notifyRequestAdFail("adView null");
                return;
            }
            mBannerAd = bannerAd;
            String creativeId = mBannerAd.getCreativeId();
            log("creativeId:" + creativeId);
            setCreativeId(creativeId);
            mBannerAd.setAdInteractionListener(new AdInteractionListener() {
                @Override
                public void onAdImpression() {
                    log("onAdImpression");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdError(@NonNull AdError error) {
                    log("onAdError : " + error.getMessage());
                }

                @Override
                public void onAdOpened() {
                    log("onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    log("onAdClosed");
                }
            });
            // In bidding mode success needs a positive bid price, which is divided by 1000 before
            // it is reported, so a price of 1500 is reported as 1.5. A missing bid or a price of
            // zero fails the load instead.
            if (isBidding()) {
                if (mBannerAd.getBid() != null && mBannerAd.getBid().getPrice() > 0) {
                    double price = mBannerAd.getBid().getPrice()/1000.0;
                    notifyRequestAdSuccess(price);
                } else {
                    notifyRequestAdFail("bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }

        }
    };


    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });

    }

    /**
     * A View can have only one parent, so the banner is detached from any previous container
     * before it is passed to addAdView; adding it while it is still attached would throw
     * IllegalStateException.
     */
    private void showBannerView() {
        if (mBannerAd != null && mBannerAd.adView() != null) {
            ViewGroup parent = (ViewGroup) mBannerAd.adView().getParent();
            if (parent != null) {
                parent.removeView(mBannerAd.adView());
            }
            addAdView(mBannerAd.adView());
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Drops the load listener and destroys the Bigo ad, after which showBannerView and
        // receiveBidResult see a null mBannerAd and do nothing.
        if(adLoadListener != null){
            adLoadListener = null;
        }
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, winPrice, reason, extra);

        // Only bidding loads carry a bid. A win is reported with fixed arguments, and a loss with
        // the winning price times 1000, so a winPrice of 1.2 is sent as 1200.
        if (isBidding()) {
            if (mBannerAd  != null) {
                if (mBannerAd.getBid() != null) {
                    AdBid bid = mBannerAd.getBid();
                    if (isWinBid) {
                        bid.notifyWin(0, "");
                    } else {
                        // scale back to the SDK's price unit (inverse of the /1000 on load)
                        bid.notifyLoss(winPrice * 1000, "", 101);
                    }
                }
            }
        }
    }

    private void log(String msg) {
        // The tag carries platId and switches to a C2S label in bidding mode, so bidding logs can
        // be told apart from plain ones.
        String tag = adPlatConfig.platId + "------Bigo Banner ";
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Bigo C2S Banner ";
        }
        LogUtils.LogDByDebug(tag + msg);
    }

}
