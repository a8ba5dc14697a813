package com.common.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import actbridge.StartHost;

import com.adv.core.AdsManager;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActivityDelegate;

/**
 * 启动页：显示启动画面，等待UserAppHelper的启动任务全部完成后进入游戏。
 * Tasks still open after the time limit end the wait with initFail(). The launch ad (AdsManager)
 * is one of the tasks while it loads and shows.
 */
public abstract class LaunchActivity extends Activity implements StartHost {
    /**
     * Tasks are polled every 100 ms; after 10000 ms of waiting initFail() is called once and the
     * polling stops.
     */
    private static final long TASK_POLL_MS = 100;
    private static final long TASK_TIMEOUT_MS = 10000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Measured with uptimeMillis, so wall-clock changes do not shorten or stretch the wait.
     */
    private long waitStart;

    private final Runnable checkTasks = new Runnable() {
        @Override
        public void run() {
            UserAppHelper helper = UserAppHelper.getInstance();
            // The flags are set and the listeners told before initSuccess, so code it starts
            // already sees init as done.
            if (helper.isAllTasksDone()) {
                helper.setInitDone(true);
                helper.notifyListeners();
                initSuccess();
            } else if (SystemClock.uptimeMillis() - waitStart >= TASK_TIMEOUT_MS) {
                initFail();
            } else {
                // Only this branch reschedules; success and timeout both end the polling.
                handler.postDelayed(this, TASK_POLL_MS);
            }
        }
    };

    public abstract void initSuccess();

    public abstract void initFail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDelegate.getInstance().setHost(this);
        TextView splash = new TextView(this);
        splash.setText(getApplicationInfo().loadLabel(getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(28);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(48, 16, 80));
        setContentView(splash);
        waitStart = SystemClock.uptimeMillis();
        // The first check is posted, not run, so it happens after onCreate returns.
        handler.post(checkTasks);
        AdsManager.getInstance().showLaunchAds(this, new Runnable() {
            @Override
            public void run() {
                // The launch ad is over: the tasks are looked at now, not at the next poll.
                if (!isFinishing()) {
                    // Removed first, so only one check is ever pending.
                    handler.removeCallbacks(checkTasks);
                    handler.post(checkTasks);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops pending checks, so initSuccess or initFail is not called on a destroyed activity.
        handler.removeCallbacks(checkTasks);
        super.onDestroy();
    }
}
