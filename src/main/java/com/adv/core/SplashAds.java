package com.adv.core;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.common.common.UserAppHelper;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.MaxAppOpenAdManager;
import com.jh.controllers.DAUSplashController;
import com.jh.utils.LogUtils;

/**
 * The launch screen's ad and the app-open ad when the app comes back.
 * Cold start: the splash zone's ad; when it shows none, the MAX app-open ad (settings "appOpen",
 * coldStart). The launch screen waits for it as for a start-up task of UserAppHelper (LAUNCH_TASK)
 * and looks again as soon as it is over. Hot start: the game screen loads the app-open ad
 * (hotStart), which shows when the app returns from the background.
 */
class SplashAds implements MaxAppOpenAdManager.AppOpenSplashListener {
    private static final String TAG = "SplashAds ";
    static final String LAUNCH_TASK = "launch_ad";

    private Activity launch;
    private AdsManager.AppOpen appOpen;
    private Runnable launchEnded;
    /**
     * Starts true so endLaunch does nothing until a launch ad is under way. It makes endLaunch run
     * at most once per launch.
     */
    private boolean launchOver = true;
    private boolean hotAppOpen;

    /** Starts the launch screen's ad; launchEnded runs when it is over (at once if there is none). */
    void showLaunchAds(Activity launch, AdConfig2 splashZone, AdsManager.AppOpen appOpen, Runnable launchEnded) {
        this.launch = launch;
        this.appOpen = appOpen;
        this.launchEnded = launchEnded;
        if (splashZone == null && !isColdAppOpen()) {
            return;
        }
        launchOver = false;
        // Registered before any load, so the launch screen waits from here; endLaunch completes
        // the task.
        UserAppHelper.getInstance().registerTask(LAUNCH_TASK, true);
        if (splashZone == null) {
            loadColdAppOpen();
            return;
        }
        // The splash ad is drawn over the launch screen's content view.
        DAUSplashController controller = new DAUSplashController(launch.findViewById(android.R.id.content));
        controller.setAdConfig(splashZone, "splash", null);
        controller.init(launch);
        controller.load(new DAUSplashController.SplashEndListener() {
            @Override
            public void onSplashEnd(boolean shown) {
                // A splash that showed nothing falls through to the cold app-open ad.
                if (shown) {
                    endLaunch();
                } else {
                    loadColdAppOpen();
                }
            }
        });
    }

    private boolean isColdAppOpen() {
        return appOpen != null && appOpen.coldStart && !TextUtils.isEmpty(appOpen.adUnitId);
    }

    private void loadColdAppOpen() {
        // An app-open ad that is not configured, or a launch screen already finishing, ends the
        // wait at once.
        if (!isColdAppOpen() || launch.isFinishing()) {
            endLaunch();
            return;
        }
        MaxAppOpenAdManager manager = MaxAppOpenAdManager.getInstance();
        manager.initSplash(launch);
        // In seconds, 3 unless the settings give another value.
        manager.setRequestOutTime(appOpen.requestOutTime);
        manager.setAdListener(this);
        // No load was started, so no listener call will come to end the wait; it ends here.
        if (!manager.loadSplash(appOpen.adUnitId)) {
            endLaunch();
        }
    }

    private void endLaunch() {
        if (launchOver) {
            return;
        }
        launchOver = true;
        LogUtils.LogDByDebug(TAG + "launch ad over");
        // The task completes before launchEnded runs.
        UserAppHelper.getInstance().onTaskCompleted(LAUNCH_TASK, true);
        if (launchEnded != null) {
            launchEnded.run();
        }
    }

    /** The game screen is up: it loads the app-open ad for the app's returns. */
    void loadHotAppOpen(Activity game, AdsManager.AppOpen appOpen) {
        hotAppOpen = appOpen != null && appOpen.hotStart && !TextUtils.isEmpty(appOpen.adUnitId);
        if (!hotAppOpen) {
            return;
        }
        MaxAppOpenAdManager manager = MaxAppOpenAdManager.getInstance();
        manager.initSplash(game);
        // Cleared so that events of the hot app-open ad never reach the launch callbacks below.
        manager.setAdListener(null);
        manager.loadHotSplash(appOpen.adUnitId);
    }

    void showHotAppOpen() {
        if (hotAppOpen) {
            MaxAppOpenAdManager.getInstance().showHotSplash();
        }
    }

    // The cold app-open ad.
    @Override
    public void onAdLoaded(MaxAd ad) {
        // The ad loaded after the launch screen began closing, so it is not shown.
        if (launch.isFinishing()) {
            endLaunch();
            return;
        }
        MaxAppOpenAdManager.getInstance().showSplash();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        endLaunch();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode, String errorMsg) {
        LogUtils.LogDByDebug(TAG + "app-open not loaded: " + errorCode + " " + errorMsg);
        endLaunch();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMsg) {
        endLaunch();
    }
}
