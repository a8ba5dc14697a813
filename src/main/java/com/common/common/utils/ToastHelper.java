package com.common.common.utils;

import android.widget.Toast;

import com.common.common.UserAppHelper;

/**
 * Short messages to the user as toasts.
 */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    /**
     * Shows the text as a short toast; call it on the main thread.
     */
    public void show(String text) {
        LogHelper.info("COM-ToastHelper", text);
        Toast.makeText(UserAppHelper.getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
