package com.jh.adapters;

import android.content.Context;

import com.jh.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 各广告平台SDK初始化的基类：只初始化一次，完成后通知所有等待的监听。
 * A listener given while the SDK is initialising waits for the result; one given after success is
 * answered at once. After a failure the next initSDK tries again.
 */
public abstract class SdkManager {

    public interface SdkInitListener {
        void onInitSucceed(Object data);

        void onInitFail(Object error);
    }

    private boolean init;
    private boolean initing;
    private final List<SdkInitListener> waiting = new ArrayList<>();

    public synchronized boolean isInit() {
        return init;
    }

    protected synchronized boolean isIniting() {
        return initing;
    }

    /**
     * A null listener is allowed: the SDK still starts, but nobody is told the result.
     */
    public void initSDK(Context context, String appId, SdkInitListener listener) {
        synchronized (this) {
            // Already initialised: the listener is answered at once, while the lock is held.
            if (init) {
                if (listener != null) {
                    listener.onInitSucceed(null);
                }
                return;
            }
            if (listener != null) {
                waiting.add(listener);
            }
            // The listener is queued before this check, so a caller arriving during init hears the
            // result of the init already running.
            if (initing) {
                return;
            }
            // Set under the lock, so only one caller per attempt reaches startInit.
            initing = true;
        }
        LogUtils.LogDByDebug(getClass().getSimpleName() + " initSDK " + appId);
        // The SDK is given the application context, not the caller's context, so the caller's
        // context must not be null.
        startInit(context.getApplicationContext(), appId);
    }

    /** Starts the network's SDK; it answers with onInitSuccess or onInitFailed. */
    protected abstract void startInit(Context context, String appId);

    protected void onInitSuccess(Object data) {
        List<SdkInitListener> listeners;
        synchronized (this) {
            init = true;
            initing = false;
            // Listeners are copied and called outside the lock. Because init is already true, a
            // listener that calls initSDK again is answered at once.
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        LogUtils.LogDByDebug(getClass().getSimpleName() + " init success");
        for (SdkInitListener l : listeners) {
            l.onInitSucceed(data);
        }
    }

    protected void onInitFailed(Object error) {
        List<SdkInitListener> listeners;
        synchronized (this) {
            // init stays false, so the next initSDK calls startInit again.
            initing = false;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        LogUtils.LogDByDebug(getClass().getSimpleName() + " init failed " + error);
        for (SdkInitListener l : listeners) {
            l.onInitFail(error);
        }
    }

    /** Passes the user's privacy choices to the SDK. */
    public void updatePrivacyStates() {
    }
}
