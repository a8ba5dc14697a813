/*
 * Wraps the Five interstitial SDK as an ad adapter. startRequestAd reads an app id and placement
 * id from the comma-separated adIdVals and initializes the SDK through LineSdkManager. On init
 * success, loadInter builds and loads the ad. The load listener records the outcome in
 * mSuccessLoaded and, on success, attaches the shared event listener, which reports display events
 * to AdEventHub and the base class. isLoaded needs both the ad object and that flag,
 * onFinishClearCache clears both, and showing is posted to the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.jh.utils.LogUtils;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.InterstitialAdListener2;

public class FiveInterstitialAdapter extends BaseInterstitialAdapter {
    public final static int ADPLAT_ID = 141;
    private static final String TAG = "------Line Interstitial ";

    /**
     * Replaced by each loadInter call and set to null by onFinishClearCache. isLoaded checks it
     * for null before the ad is used.
     */
    private FiveAdInterstitial interstitialAd;
    private String mPid;

    /**
     * Set true only by a load callback that was not skipped. It is reset at each request start, on
     * load error and on cache clear.
     */
    private boolean mSuccessLoaded;

    public FiveInterstitialAdapter(Context context, AdConfig2 config, AdPlatConfig platConfig, InterstitialAdListener2 listener) {
        super(context, config, platConfig, listener);
    }

    private void log(String message) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + message);
    }

    private void loadInter() {
        log("loadInter");

        // ctx is cast to Activity here and throughout, so a non-Activity context would throw
        // ClassCastException. mPid must already have been set by startRequestAd.
        interstitialAd = new FiveAdInterstitial((Activity) ctx, mPid);
        interstitialAd.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Results that arrive once isTimeOut is set, or once the activity is gone or
                // finishing, are dropped without any notify call or change to mSuccessLoaded.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // Display callbacks are wired only after a successful load, so an ad that failed
                // to load never reports impressions or clicks.
                interstitialAd.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + fiveAdErrorCode);
                notifyRequestAdFail(fiveAdErrorCode.toString());
            }
        });

        // The call returns at once, and the outcome arrives later in one of the two listener
        // methods above.
        interstitialAd.loadAdAsync();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        // The event listener is kept: a later successful load on this instance attaches it again.
        interstitialAd = null;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        // adIdVals is expected as "appId,pid". String.split drops trailing empty fields, so "abc,"
        // gives one element and fails here. ",xyz" gives two elements and is rejected by the
        // emptiness check below.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            log("参数配置错误");
            return false;
        }
        String appId = splits[0];
        mPid = splits[1];
        log("appid : " + appId);
        log(" pid : " + mPid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Cleared before the asynchronous init, so isLoaded reports false until this request's own
        // load succeeds.
        mSuccessLoaded = false;
        // Loading begins only from the init-success callback, so loadInter always runs after the
        // SDK has reported initialization.
        LineSdkManager.getInstance().initSDK(ctx, appId, new SdkManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadInter();
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked again inside the runnable because the cache may have been
                // cleared between posting and running.
                if (isLoaded()) {
                    interstitialAd.showAd();
                }
            }
        });
    }


    /**
     * Built as a field initializer so every load reuses one listener. Inside it, this refers to
     * the listener object, not the adapter, when passed to the tracker.
     */
    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {

        @Override
        public void onPlay(FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackPlay(this, fiveAdInterstitial);
        }

        @Override
        public void onPause(FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackPause(this, fiveAdInterstitial);
        }

        @Override
        public void onFullScreenOpen(FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackFullScreenOpen(this, fiveAdInterstitial);
        }

        @Override
        public void onViewThrough(FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackViewThrough(this, fiveAdInterstitial);
        }


        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackImpression(this, fiveAdInterstitial);
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackClick(this, fiveAdInterstitial);
            log("onClick");
            notifyClickAd();
        }


        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventHub.AdEventTracker.trackClose(this, fiveAdInterstitial);
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError: " + fiveAdErrorCode);
            // A view error is reported as a show error with the SDK code value and then as a
            // close, so callers still receive a close after a failed display.
            notifyShowAdError(fiveAdErrorCode.value, "展示错误");
            notifyCloseAd();
        }
    };

}
