package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.adv.core.AdsManager;
import com.common.common.act.v2.ActivityDelegate;
import com.common.common.utils.ExecutorProvider;
import com.common.common.utils.LogHelper;
import com.common.common.utils.SharedStoreHolder;
import com.common.route.Router;
import com.common.route.gaid.GaidProvider;
import com.jh.adapters.AdsApplication;

import statistic.StatisticHelper;

import java.util.concurrent.ExecutorService;

/**
 * Application基类：启动时初始化框架，并跟踪应用进入前台、后台。
 */
public class UserApp extends Application implements AppStateListener {
    /**
     * Set in the constructor, so curApp works even before onCreate has run.
     */
    private static UserApp instance;
    /**
     * volatile because setAllowShowInter may run on any thread, while onAppStart reads it on the
     * main thread.
     */
    private static volatile boolean allowShowInter = true;
    /** Activities between onStart and onStop; the app is in the foreground while it is above 0. */
    private int startedActivities = 0;
    /**
     * Stays false until the first onAppStop, so the launch itself never counts as a return from
     * the background.
     */
    private boolean wentBackground = false;

    public UserApp() {
        instance = this;
    }

    public static UserApp curApp() {
        return instance;
    }

    public static void LogD(String tag, String msg) {
        LogHelper.d(tag, msg);
    }

    public static boolean isDebugVersion() {
        return LogHelper.isDebug();
    }

    /**
     * Set to false before the player leaves for the album or the camera, so no interstitial
     * meets them on the way back.
     */
    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    /**
     * Starts the target activity with no transition animation, then finishes the caller if asked.
     */
    public static void startActivityNoAnima(Activity from, Class<?> target, boolean finishFrom, Bundle extras) {
        Intent intent = new Intent(from, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        from.startActivity(intent);
        // Zero resources mean no animation for this transition; overridePendingTransition only
        // applies when it comes right after startActivity.
        from.overridePendingTransition(0, 0);
        if (finishFrom) {
            from.finish();
        }
    }

    public boolean isRestored() {
        return UserAppHelper.getInstance().isRestored();
    }

    /** The game activity (the delegate's lifecycle host), or null before it is created. */
    public Activity getMainAct() {
        Object host = ActivityDelegate.getInstance().getLifecycleHost();
        // null also when the host is not an Activity.
        return host instanceof Activity ? (Activity) host : null;
    }

    public String getSharePrefParamValue(String key, String defaultValue) {
        return SharedStoreHolder.getInstance().getString(this, key, defaultValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        SharedStoreHolder.getInstance().putString(this, key, value);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserAppHelper.getInstance().attachContext(this);
        UserAppHelper.getInstance().init(this);
        ExecutorService executor = ExecutorProvider.getInstance(UserAppHelper.getAppTypeName()).getExecutor();
        // Statistics share the executor with the advertising id task below.
        StatisticHelper.init(this, executor);
        new AdsApplication().initAdsSdk(this, UserAppHelper.getAppKey());
        // The advertising id client blocks, so it runs off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GaidProvider gaid = Router.getProvider(GaidProvider.class);
                // A null provider skips the read.
                if (gaid != null) {
                    gaid.initGaid();
                }
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A new activity becomes current already when created, before it resumes.
                UserAppHelper.getInstance().attachContext(activity);
                UserAppHelper.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment fires onAppStart only on the step from 0 to 1, so moving
                // between overlapping activities is not a foreground.
                if (startedActivities++ == 0) {
                    onAppStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming sets it again, so going back to an older activity makes that one
                // current.
                UserAppHelper.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement fires onAppStop only when the last started activity stops.
                if (--startedActivities == 0) {
                    onAppStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The first start of the process is the launch, not a return from the background.
     */
    @Override
    public void onAppStart() {
        if (wentBackground) {
            StatisticHelper.onForeground(this);
            // The way back from the album or the camera gets no app-open ad.
            if (allowShowInter) {
                AdsManager.getInstance().onAppReturn();
            }
            // Reset on every return, so a false from setAllowShowInter blocks only the one return
            // that follows it.
            allowShowInter = true;
        }
    }

    @Override
    public void onAppStop() {
        // From now on every onAppStart counts as a return.
        wentBackground = true;
        StatisticHelper.onBackground(this);
    }
}
