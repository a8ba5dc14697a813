/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), AppsFlyerLib: keeps and logs
 * what the app hands it (dev key, host, identifiers, consent, customer user id, events,
 * uninstall token). start() answers its listener: an error when init had no dev key, else
 * success. The AppsFlyer id is made at init, as the SDK makes one per install.
 */
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer-standin";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One event as the SDK received it. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private String devKey;
    private String host;
    private String uid;
    private String customerUserId;
    private boolean waitForCustomerUserId;
    private boolean started;
    private boolean tcfDataCollection;
    private AppsFlyerConsent consent;
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        Log.d(TAG, "init devKey=" + (TextUtils.isEmpty(devKey) ? "<empty>" : "<set>") + " uid=" + uid);
        return this;
    }

    public void setHost(String prefix, String host) {
        this.host = prefix + host;
        Log.d(TAG, "setHost " + this.host);
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        Log.d(TAG, "setLogLevel " + level);
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
        Log.d(TAG, "waitForCustomerUserId " + wait);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    /** Ends waitForCustomerUserId: the held launch is reported with this id. */
    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        waitForCustomerUserId = false;
        Log.d(TAG, "setCustomerIdAndLogSession " + id);
    }

    public void enableTCFDataCollection(boolean enable) {
        tcfDataCollection = enable;
        Log.d(TAG, "enableTCFDataCollection " + enable);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
        Log.d(TAG, "setConsentData " + consent);
    }

    public void setCollectIMEI(boolean collect) {
        Log.d(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.d(TAG, "setCollectAndroidID " + collect);
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
    }

    public void setCollectOaid(boolean collect) {
        Log.d(TAG, "setCollectOaid " + collect);
    }

    /**
     * The key argument is ignored in this stub, where the answer depends on init's dev key; the
     * SDK's start takes it as the dev key.
     */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        started = true;
        Log.d(TAG, "start waitForCustomerUserId=" + waitForCustomerUserId);
        answer(listener);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(new Event(name, values == null ? null : new HashMap<>(values)));
        Log.d(TAG, "logEvent " + name + " " + values);
        answer(listener);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.d(TAG, "updateServerUninstallToken " + token);
    }

    private void answer(AppsFlyerRequestListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(devKey)) {
            listener.onError(-1, "No dev key");
        } else {
            listener.onSuccess();
        }
    }

    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }

    public AppsFlyerConsent getConsent() {
        return consent;
    }
}
