package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities through the Application's lifecycle callbacks, from the first
 * getInstance call on. The top activity is the one created or resumed last.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityStackManager instance;
    private final Application app;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager(Application app) {
        this.app = app;
    }

    /**
     * One tracker per Application: a new Application (as in a new process) gets a new tracker.
     */
    public static synchronized ActivityStackManager getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Comparing the app lets a new Application replace a tracker that a static still holds
        // from an old one.
        if (instance == null || instance.app != app) {
            instance = new ActivityStackManager(app);
            // Activities created before this registration are missing until they resume again.
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized Activity getTopActivity() {
        // null when no activity is tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivities() {
        // A copy, so callers can iterate it while activities are created or destroyed.
        return new ArrayList<>(activities);
    }

    /**
     * True when every permission the manifest requests is granted.
     */
    public boolean isPermissionGranted() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none; then the answer is
            // true.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized void moveToTop(Activity activity) {
        // Remove and then add keeps each activity once and moves it to the end, which is the top.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Destroyed activities leave the list, so they are not kept after they finish.
        activities.remove(activity);
    }
}
