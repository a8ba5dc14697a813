package com.jh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ad requests: a task waits on the main thread until the device is online, then its
 * callback runs once. One task per key; adding a key again replaces the waiting task.
 */
public class TimeTaskManager {
    /** How often a waiting task looks at the network again. */
    static final long NET_CHECK_INTERVAL = 10 * 1000;

    private static final TimeTaskManager instance = new TimeTaskManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> tasks = new HashMap<>();

    public interface TimeDownCallback {
        void taskTimeDown();
    }

    public static TimeTaskManager getInstance() {
        return instance;
    }

    public synchronized void addTimeTask(final String key, final TimeDownCallback callback) {
        // Adding a key again cancels its waiting task, so each key's callback runs at most once
        // per add.
        Runnable old = tasks.remove(key);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. While offline, the same Runnable reposts itself every
                // 10 s, so a later removeCallbacks for it still cancels the wait.
                if (isStopRequestWithNoNet()) {
                    LogUtils.LogDByDebug("TimeTaskManager no net, wait " + key);
                    handler.postDelayed(this, NET_CHECK_INTERVAL);
                    return;
                }
                synchronized (TimeTaskManager.this) {
                    // Only the task currently stored for the key may fire. A replaced one that
                    // still runs ends here.
                    if (tasks.get(key) != this) {
                        return;
                    }
                    // Removed before the callback, so the callback may add the same key again.
                    tasks.remove(key);
                }
                // Called outside the lock.
                callback.taskTimeDown();
            }
        };
        tasks.put(key, task);
        handler.post(task);
    }

    /** True while the device has no connected network, so requests would only fail. */
    public boolean isStopRequestWithNoNet() {
        Context context = UserAppHelper.getApplication();
        if (context == null) {
            // With no application or connectivity service, the device counts as online and tasks
            // run at once.
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
