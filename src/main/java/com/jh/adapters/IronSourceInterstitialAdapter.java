package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners.InterstitialAdListener2;
import com.jh.adapters.SdkManager.SdkInitListener;
import com.jh.utils.LogUtils;

public class IronSourceInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * adplat ids
     */
    public static final int ADPLAT_ID =647;

    private String mInstanceID;

    public IronSourceInterstitialAdapter(Context context, AdConfig2 config,
                                         AdPlatConfig platConfig, InterstitialAdListener2 listener) {
        super(context, config, platConfig, listener);
    }

    private void log(String msg){
        String tag = adPlatConfig.platId + "------Ironsource interstitial ";
        LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        return IronSource.isISDemandOnlyInterstitialReady(mInstanceID);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must hold at least "appKey,instanceId"; with fewer than two comma-separated
        // parts the request is refused before any SDK call.
        String[] adDatas = adPlatConfig.adIdVals.split(",");
        if (adDatas.length < 2){
            return false;
        }
        String appKey = adDatas[0];
        // mInstanceID is kept as a field because isLoaded, startShowAd and the load call inside
        // the init callback all read it later.
        mInstanceID = adDatas[1];
        log("广告开始 pid : " + mInstanceID);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)){
            return false;
        }
        // The context is cast to Activity, so a non-Activity context here would throw
        // ClassCastException; a finishing Activity refuses the request.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        // In mediation mode this adapter does not load, and the request reports failure so the
        // caller can move on.
        if(IronSourceManager.getInstance().isMediationMode()){
            return false;
        }else{
            // The load is deferred until SDK init succeeds; if init fails, nothing is reported and
            // the request is left to requestTimeOut.
            IronSourceManager.getInstance().initSDK(ctx, appKey, new SdkInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    log("广告开始请求");
                    IronSourceManager.getInstance().loadInterstitial(mInstanceID,interstitialListener);
                }

                @Override
                public void onInitFail(Object o) {
                }
            });
        }
        // True only means the request was started; success or failure arrives later through
        // interstitialListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IronSource.isISDemandOnlyInterstitialReady(mInstanceID)){
                    try {
                        IronSource.showISDemandOnlyInterstitial(mInstanceID);
                    }catch (Exception e){
                        log("show error:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Callbacks carry the instance id but it is only logged, not compared with mInstanceID.
     */
    IronSourceManager.IronSourceInterstitialListener interstitialListener = new IronSourceManager.IronSourceInterstitialListener() {
        /**
         * Invoked when the Interstitial Ad Unit has opened.
         *
         * @param instanceId The Instance for which the event occurred.
         */
        public void onInterstitialAdOpened(String instanceId) {
            log("onInterstitialAdOpened:" + instanceId);
            notifyShowAd();
        }

        /**
         * Invoked when the Interstitial Ad Unit has closed.
         *
         * @param instanceId The Instance for which the event occurred.
         */
        public void onInterstitialAdClosed(String instanceId) {
            log("onInterstitialAdClosed:" + instanceId);
            notifyCloseAd();
        }

        /**
         * Invoked when the ad fails to load.
         *
         * @param instanceId  The Instance for which the event occurred.
         * @param ironSourceError The reason of the failure to load the Ad
         */
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            log("onInterstitialAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyRequestAdFail(ironSourceError.getErrorMessage());
        }

        /**
         * Invoked when the ad is ready to be shown.
         *
         * @param instanceId The Instance for which the event occurred.
         */
        public void onInterstitialAdReady(String instanceId) {
            log("onInterstitialAdReady:" + instanceId);
            notifyRequestAdSuccess();
        }

        /**
         * DemandOnly Only.
         * Invoked when the ad fails to display.
         *
         * @param ironSourceError     The reason of the failure to show the ad.
         */
        public void onInterstitialAdShowFailed(String instanceId,IronSourceError ironSourceError) {
            log("onInterstitialAdShowFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            // A show failure is reported as an error and then as a close, so the caller's closing
            // path runs as after a normal close.
            notifyShowAdError(ironSourceError.getErrorCode(),ironSourceError.getErrorMessage());
            notifyCloseAd();
        }

        /**
         * Invoked when end user clicked on the interstitial ad.
         *
         * @param instanceId The Instance for which the event occurred.
         */
        public void onInterstitialAdClicked(String instanceId) {
            log("onInterstitialAdClicked:" + instanceId);
            notifyClickAd();
        }

        // These two callbacks are left empty; load and show failures are reported through the
        // IronSourceError callbacks above.
        public void onAdFailedToLoad(int i, String instanceId) {}

        public void onAdFailedToShow(int i, String instanceId) {}
    };
}
