package com.common.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.common.common.UserAppHelper;

/**
 * Short messages to the player as toasts, shown on the main thread whatever thread asks.
 */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void showToast(final Context context, final String msg) {
        LogHelper.d("COM-ToastHelper", msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding an Activity until it is
                // shown.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void show(String text) {
        // UserAppHelper.init must have run, since the posted task calls getApplicationContext on
        // this context.
        showToast(UserAppHelper.getApplication(), text);
    }
}
