package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * In-house addition beside the Volley library: the process's one request queue, plus the
 * request interceptor and the gateway encryption data that the framework registers at start.
 */
public class VolleySingleton {
    /**
     * volatile is needed for the double-checked creation in getInstance.
     */
    private static volatile VolleySingleton instance;
    private static RequestIntercepter intercepter;
    private static String appId;
    private static String publicKey;
    private static String encryptPubkey;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is used so the queue does not keep an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static VolleySingleton getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    instance = new VolleySingleton(context);
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Overwrites any earlier interceptor without a lock.
     */
    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    /**
     * All three are replaced together; later calls overwrite earlier ones.
     */
    public static void initEncryptionData(String id, String key, String encryptKey) {
        appId = id;
        publicKey = key;
        encryptPubkey = encryptKey;
    }
}
