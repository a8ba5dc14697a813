/*
 * Shows AppLovin MAX app-open ads in two modes through one shared instance: a cold splash loaded
 * once under a timeout, and a hot splash that reloads itself after each close or failure.
 * initSplash must run first with an Activity, because it creates the main-thread handler and sets
 * the context that every load casts to Activity. Both modes build a new MaxAppOpenAd in loadAd and
 * differ only in the MaxAdListener they pass, and all results go to the one AppOpenSplashListener.
 * mLoadCallBackFlag lets only the first of the timeout and the cold load callbacks report, and
 * isHotSplashClose does the same for closing a hot splash.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.jh.utils.FullScreenViewUtil;
import com.jh.utils.LogUtils;
import com.jh.utils.TimeTaskManager;

public class MaxAppOpenAdManager   {


    private static final String TAG = "MaxAppOpenAdManager ";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MaxAppOpenAdManager instance;
    private static final int SPLASH_MAX_REQUEST_TIME = 8;
    private MaxAppOpenAd mAppOpenAd;
    private Context mContext;
    private AppOpenSplashListener mAppOpenSplashListener;
    private CreativeIdListener creativeIdListener;
    private RevenuePaidListener mRevenueListener;
    private FullScreenViewUtil fullScreenViewUtil = null;

    private Handler mHandler;
    /**
     * Set by whichever of the timeout, onAdLoaded or onAdLoadFailed fires first for a cold splash,
     * so the others stay silent; initSplash and startTimeOutListener reset it.
     */
    private boolean mLoadCallBackFlag;
    private String mHotSplashPid;
    /**
     * Cold splash timeout in seconds; startTimeOutListener multiplies it by 1000, so the default
     * of 3 waits 3000 ms.
     */
    private int mRequestOutTime = 3;
    /**
     * Lets the cover touch and onAdHidden run closeSplash only once per hot splash; it is cleared
     * when the next hot splash is shown.
     */
    private boolean isHotSplashClose;

    private MaxAppOpenAdManager() {
    }

    public static MaxAppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (MaxAppOpenAdManager.class) {
                if (instance == null) {
                    instance = new MaxAppOpenAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces mAppOpenAd with a new ad, so only the latest load can be shown; revenue
     * and creative-id events go to the shared listeners whichever flow started the load.
     */
    private void loadAd(String adUnitId,MaxAdListener listener) {

        log("loadAd");
        mAppOpenAd = new MaxAppOpenAd(adUnitId, mContext);

        mAppOpenAd.setListener(listener);

        mAppOpenAd.setRevenueListener(adRevenueListener );

        mAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                if(creativeIdListener != null){
                    creativeIdListener.onCreativeIdGenerated(s,maxAd);
                }
            }
        });

        mAppOpenAd.loadAd();
    }

    public void initSplash(Context context) {
        log("init splash");
        // Drops every pending post, including an earlier timeout and a queued hot reload, before a
        // new cycle starts.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mLoadCallBackFlag = false;
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mContext != context) {
            // The cover belongs to the screen it was made for; a new screen gets its own.
            removeFullScreenView();
            fullScreenViewUtil = null;
        }
        mContext = context;
    }

    /**
     * Returns false with no callback when the context is missing or finishing or the id is empty;
     * with no network it reports onAdLoadFailed with code 0 and returns false. The timeout is
     * started before the load, so a load that never answers still ends in a failure callback.
     */
    public boolean loadSplash(String adUnitId) {

        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        log("load Splash");
        if(TimeTaskManager.getInstance().isStopRequestWithNoNet()){
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, 0, "无网请求失败");
            }
            return false;
        }
        startTimeOutListener();
        loadAd(adUnitId,SplashAdListener);
        return true;
    }

    public void setRequestOutTime(int requestOutTime) {
        // Clamps to SPLASH_MAX_REQUEST_TIME: 10 becomes 8, while 5 stays 5.
        if (requestOutTime > SPLASH_MAX_REQUEST_TIME) {
            mRequestOutTime = SPLASH_MAX_REQUEST_TIME;
        } else {
            mRequestOutTime = requestOutTime;
        }
    }

    public void showSplash() {
        showSplashAdIfReady();
    }

    public void loadHotSplash(String adUnitId) {
        log("loadHotSplash");
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        // Kept in a field because the delayed reload reads it later; a null id ends the hot flow
        // here.
        mHotSplashPid=adUnitId;
        if (mHotSplashPid == null) {
            return;
        }

        // The load is queued through TimeTaskManager under this instance's toString() key, so the
        // callback rechecks the context and id, which may have changed by then.
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeDownCallback() {
            @Override
            public void taskTimeDown() {
                if (mContext == null || ((Activity) mContext).isFinishing() || mHotSplashPid==null) {
                    return;
                }
                LogUtils.LogDByDebug("net controller time down : " + MaxAppOpenAdManager.this.toString());
                loadAd(mHotSplashPid,HotSplashAdListener);
            }
        });

    }

    /**
     * Returns true only if a ready ad was shown; otherwise a new hot load is scheduled 60 seconds
     * later, replacing any queued one.
     */
    public boolean showHotSplash() {
        log("showHotSplash ");
        boolean isShowAd=false;
        if (mContext != null) {
            isShowAd = showHotSplashAdIfReady();
            if (isShowAd) {
             return true;   
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(loadHotSplashRunnable);
            mHandler.postDelayed(loadHotSplashRunnable,60000);
        }
        return false;
    }


    public void setAdReviewListener(CreativeIdListener creativeIdListener){
        this.creativeIdListener=creativeIdListener;
    }

    public void setAdListener(AppOpenSplashListener appOpenSplashListener) {
        mAppOpenSplashListener=appOpenSplashListener;

    }

    /**
     * Marks the cold splash as settled, so a later load result and the timeout both stay silent.
     */
    public void setLoadTimeOut(){
        mLoadCallBackFlag = true;
    }

    private void removeFullScreenView() {
        if (null != fullScreenViewUtil) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    private FullScreenViewUtil getFullScreenView() {
        if (null == fullScreenViewUtil) {
            fullScreenViewUtil=new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

    private boolean showSplashAdIfReady() {
        if (adIsReady()) {
            log("splash start show");
            mAppOpenAd.showAd();
            return true;
        }

        log("splash is not ready");

        return false;
    }
    /**
     * The cover is added on the UI thread, and its close touch goes through closeSplash(null), the
     * same path as onAdHidden.
     */
    private boolean showHotSplashAdIfReady() {
        boolean isShowAd = adIsReady();

        if ( isShowAd) {
            log("hot splash start show");
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isHotSplashClose=false;
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.CloseAdListener() {
                        @Override
                        public void onTouchCloseAd() {
                            log("splash onTouchCloseAd");
                            closeSplash(null);
                        }
                    });
                }
            });

            mAppOpenAd.showAd();
            return true;
        }
        log("splash is not ready");

        return false;

    }

    /**
     * 检查mAppOpenAd是否可用
     */
    private boolean adIsReady() {
        // Ready only once the AppLovin SDK has finished initializing, whatever the ad object
        // reports.
        boolean isInitialize = ApplovinSdkManager.getInstance().getApplovinSdk(mContext).isInitialized();
        return isInitialize && mAppOpenAd != null && mAppOpenAd.isReady();
    }

    /**
     * Called for a cover touch (ad is null) and for the SDK's onAdHidden; the guard lets only the
     * first call remove the cover, post an immediate reload and forward onAdHidden.
     */
    private void closeSplash(MaxAd ad){

        if (isHotSplashClose) {
            return;
        }
        isHotSplashClose = true;
        removeFullScreenView();

        if (mHandler != null) {
            mHandler.removeCallbacks(loadHotSplashRunnable);
            mHandler.post(loadHotSplashRunnable);
        }
        if (mAppOpenSplashListener != null) {
            mAppOpenSplashListener.onAdHidden(ad);
        }

    }

    /**
     * Posted by showHotSplash, closeSplash and the hot failure callbacks, each removing it first,
     * so at most one reload is queued; it queues the load through TimeTaskManager like
     * loadHotSplash.
     */
    private Runnable loadHotSplashRunnable = new Runnable() {
        @Override
        public void run() {
            log("loadHotSplash loadAppOpenAdRunnable run");
            mLoadCallBackFlag=false;
            TimeTaskManager.getInstance().addTimeTask(MaxAppOpenAdManager.this.toString(),new TimeTaskManager.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    if(mContext == null || ((Activity) mContext).isFinishing() || mHotSplashPid==null){
                        return;
                    }
                    LogUtils.LogDByDebug("net controller time down : " + MaxAppOpenAdManager.this.toString());
                    loadAd(mHotSplashPid,HotSplashAdListener);

                }
            });

        }
    };

    private MaxAdListener SplashAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("Splash onAdLoaded ");
            // A load arriving after the timeout or setLoadTimeOut is not reported; the context is
            // cleared, so loadSplash returns false until initSplash runs again.
            if (!mLoadCallBackFlag) {
                mLoadCallBackFlag=true;
                if (mAppOpenSplashListener != null) {
                    mAppOpenSplashListener.onAdLoaded(ad);
                }
            } else {
                mContext = null;
            }

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("Splash onAdDisplayed ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("Splash onAdHidden ");
            // Clearing the context ends the cold cycle; initSplash is needed before the next load.
            mContext = null;
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("Splash onAdClicked ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("Splash onAdLoadFailed errorCode: " + error.getCode() + "errorMsg: " + error.getMessage());
            // Cleared even when the failure goes unreported because the timeout already fired.
            mContext = null;
            if (!mLoadCallBackFlag) {
                mLoadCallBackFlag=true;
                if (mAppOpenSplashListener != null) {
                    mAppOpenSplashListener.onAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
                }
            }

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("Splash onAdDisplayFailed ");
            mContext = null;
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayFailed(ad, error.getCode(), error.getMessage());
            }
        }
    };
    private MaxAdListener HotSplashAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("HotSplash onAdLoaded ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("HotSplash onAdDisplayed ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("HotSplash onAdHidden ");
            closeSplash(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("HotSplash onAdClicked ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("HotSplash onAdLoadFailed errorCode: " + error.getCode() + "errorMsg: " + error.getMessage());
            // A failed hot load is retried after 60 seconds, not at once.
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.postDelayed(loadHotSplashRunnable, 60000);
            }
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("HotSplash onAdDisplayFailed ");
            // Removes the cover added before showAd and queues an immediate reload so a new ad
            // replaces the failed one.
            removeFullScreenView();
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.post(loadHotSplashRunnable);
            }
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayFailed(ad, error.getCode(), error.getMessage());
            }
        }
    };


    public void setRevenueListener(RevenuePaidListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    MaxAdRevenueListener adRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid ");
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    /**
     * Posts a one-shot check after mRequestOutTime seconds; if no load callback has set the flag
     * by then, it reports failure with a null ad unit id and code 1.
     */
    private void startTimeOutListener() {

        log("startTimeOutDetection RequestOutTime: " + mRequestOutTime);
        mLoadCallBackFlag = false;
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mLoadCallBackFlag) {
                        mLoadCallBackFlag=true;
                        log("request time out");
                        if (mAppOpenSplashListener != null) {
                            mAppOpenSplashListener.onAdLoadFailed( null, 1, "splash request timeout");
                        }
                    }
                }
            }, mRequestOutTime * 1000);
        }
    }


    private void log(String msg) {
        LogUtils.LogDByDebug(TAG + msg);
    }

    /**
     * Gets both cold and hot events; a cold timeout arrives with a null ad unit id and code 1, a
     * no-network failure with code 0.
     */
    public interface AppOpenSplashListener {
        void onAdLoaded(MaxAd ad);

        void onAdDisplayed(MaxAd ad);

        void onAdHidden(MaxAd ad);

        void onAdClicked(MaxAd ad);

        void onAdLoadFailed(String adUnitId, int errorCode, String errorMsg);

        void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMsg);
    }

    public interface CreativeIdListener{

        void onCreativeIdGenerated(String creativeId, MaxAd ad);
    }
    public interface RevenuePaidListener {
        void onAdRevenuePaid(MaxAd ad);
    }


}
