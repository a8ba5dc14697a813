/*
 * Stand-in for the Bigo Ads SDK's BigoAdSdk: SDK init with the app's AdConfig, answered on the
 * main thread (initialised), and whether that has happened. The stand-in keeps the application
 * context it was started with: its ad views are made with it (getContext, not an SDK member).
 */
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;
import standin.AdNetworkStandIn;

public class BigoAdSdk {
    private static volatile Context appContext;

    public interface InitListener {
        void onInitialized();
    }

    /**
     * adConfig is ignored; the Bigo SDK starts with its app id.
     */
    public static void initialize(Context context, AdConfig adConfig, InitListener listener) {
        Context app = context.getApplicationContext();
        AdNetworkStandIn.post(() -> {
            appContext = app;
            if (listener != null) {
                listener.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static Context getContext() {
        return appContext;
    }
}
