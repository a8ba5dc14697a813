package com.common.common.act.v2.template;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import actbridge.LifecycleCallback;
import actbridge.NotifyState;

import com.common.common.act.v2.ActivityDelegate;

/**
 * 页面模板基类：ActivityDelegate把宿主Activity的生命周期转给当前模板。
 * Each lifecycle method runs its callback, which is the host activity's own (super) handling.
 */
public abstract class ActTemplate {
    /**
     * null until setNotifyState and again after onDetachedFromActivity.
     */
    protected NotifyState notifyState;

    public void setNotifyState(NotifyState notifyState) {
        this.notifyState = notifyState;
    }

    /**
     * Called when the delegate drops this template for a new activity.
     */
    public void onDetachedFromActivity() {
        // A detached template then holds no state of the page it left.
        notifyState = null;
    }

    public void finish() {
        // When the delegate has no activity, finish does nothing.
        Activity activity = ActivityDelegate.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * An override chooses whether its work runs before or after callback.invoke(). Leaving the
     * call out skips the host's super handling, and Android throws SuperNotCalledException for
     * onCreate, onStart, onResume, onPause, onStop, onRestart and onDestroy without it.
     */
    public void onCreate(Bundle savedInstanceState, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onStart(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onRestart(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onResume(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onPause(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onStop(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onDestroy(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onNewIntent(Intent intent, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onSaveInstanceState(Bundle outState, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onConfigurationChanged(Configuration newConfig, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onWindowFocusChanged(boolean hasFocus, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onLowMemory(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onTrimMemory(int level, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onBackPressed(LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    public void onPointerCaptureChanged(boolean hasCapture, LifecycleCallback<Object> callback) {
        callback.invoke();
    }

    /**
     * The result is the host's: true means the event was consumed. An override may return its own
     * value instead, to consume the event or pass it on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }

    public boolean dispatchKeyEvent(KeyEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }

    public boolean onTouchEvent(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }

    /**
     * Returning without invoking keeps the touch from reaching the host's views.
     */
    public boolean dispatchTouchEvent(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }

    public boolean onGenericMotionEvent(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return callback.invoke();
    }
}
