/*
 * Lazily created singleton: getInstance uses double-checked locking on a volatile field so only
 * one instance is made across threads. init ignores its context, queue and executor and returns
 * that instance; dispatch and shutdown have empty bodies.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.concurrent.ExecutorService;

public class RequestManager {
    private static volatile RequestManager instance = null;

    private RequestManager() {
    }

    public static synchronized void dispatch(String data, String type) {
    }

    public static RequestManager init(Context context, RequestQueue queue, ExecutorService executor) {
        return getInstance();
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void shutdown() {

    }
}
