package statistic;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.Router;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.HashMap;

/**
 * Attribution sink of the statistics layer: hands each call to this app's AppsFlyerProvider, and
 * does nothing when the app has none.
 */
public class AttributionStatistic {

    private static AppsFlyerProvider provider() {
        // Looked up on every call; null when the app has no AppsFlyerProvider, and every method
        // then does nothing.
        return Router.getProvider(AppsFlyerProvider.class);
    }

    public static void init(Application app, boolean delay) {
        AppsFlyerProvider provider = provider();
        if (provider != null) {
            provider.initSDK(app, delay);
        }
    }

    public static void reportRetention(Context context) {
        AppsFlyerProvider provider = provider();
        if (provider != null) {
            provider.onEventNextDayStart(context);
        }
    }

    public static void reportAppRunLevel(int level) {
        AppsFlyerProvider provider = provider();
        if (provider != null) {
            provider.onEventOnLineTimeNum(level);
        }
    }

    /** totalTime and addedTime are play time in seconds. */
    public static void reportAppUsage(Long totalTime, int addedTime) {
        AppsFlyerProvider provider = provider();
        if (provider != null) {
            provider.onEventOnLineTime(totalTime, addedTime);
        }
    }

    public static void trackEvent(String eventId, HashMap<String, Object> properties) {
        AppsFlyerProvider provider = provider();
        if (provider != null) {
            // The application context is used, since callers pass none.
            provider.onEvent(UserAppHelper.getApplication(), eventId, properties);
        }
    }
}
