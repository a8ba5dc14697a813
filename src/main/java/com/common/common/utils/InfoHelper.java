package com.common.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.common.common.UserAppHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Developer messages and small records kept by the app.
 */
public class InfoHelper {
    static final String INFO_FILE = "app_info.log";
    static final String KEY_EVENT_TAG = "COM_EVENT_TAG";
    private static final InfoHelper instance = new InfoHelper();

    public static InfoHelper getInstance() {
        return instance;
    }

    /**
     * Logs the message and shows it as a long toast on the main thread; before UserAppHelper.init
     * there is no application, so it is only logged.
     */
    public void showMessage(final String msg) {
        LogHelper.warn("COM-InfoHelper", msg);
        final Context app = UserAppHelper.getApplication();
        // No application yet: only the log line above is written.
        if (app == null) {
            return;
        }
        // Toasts need a thread with a Looper; posting to the main looper lets any thread call
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends one time-stamped line to files/app_info.log.
     */
    public void recordInfo(Context context, String data) {
        File file = new File(context.getFilesDir(), INFO_FILE);
        // true opens the file in append mode, so earlier lines are kept; this method only ever
        // makes the file grow.
        try (FileWriter writer = new FileWriter(file, true)) {
            // The stamp is milliseconds since the epoch, separated from the data by one space.
            writer.write(System.currentTimeMillis() + " " + data + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBoolFlag(Context context, String name, boolean value) {
        SharedStoreHolder.getInstance().putBoolean(context, name, value);
    }

    public void setEventTag(Context context, String tag) {
        SharedStoreHolder.getInstance().putString(context, KEY_EVENT_TAG, tag);
    }
}
