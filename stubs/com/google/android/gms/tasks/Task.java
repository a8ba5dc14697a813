/*
 * Stand-in for Google Play services' Task (play-services-tasks): the result of an operation that
 * finishes later. The stand-in running the operation sets the result or the failure once; success
 * listeners then run on the main thread, and one added after success is posted there too.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's abstract Task, this one is completed through its own setResult and
 * setException rather than a TaskCompletionSource.
 */
public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;
    private T result;

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!complete) {
            listeners.add(listener);
        } else if (successful) {
            post(listener);
        }
        return this;
    }

    /** Ends the task with its result; set by the stand-in that runs the operation. */
    public synchronized void setResult(T value) {
        finish();
        result = value;
        successful = true;
        for (OnSuccessListener<? super T> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    /** Ends the task as failed; success listeners are not called. */
    public synchronized void setException(Exception e) {
        finish();
        listeners.clear();
        Log.d("Task-standin", "failed: " + e);
    }

    private void finish() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }

    private void post(OnSuccessListener<? super T> listener) {
        mainHandler.post(() -> listener.onSuccess(result));
    }
}
