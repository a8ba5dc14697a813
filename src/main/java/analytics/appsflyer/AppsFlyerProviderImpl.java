/*
 * Adapts the shared AppsFlyerProvider routing interface onto the AppsFlyerTracker singleton. Every
 * method keeps no state of its own and passes its arguments unchanged to one tracker call, so any
 * ordering rules, such as initialising before logging, belong to the tracker.
 */
package analytics.appsflyer;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

public class AppsFlyerProviderImpl implements AppsFlyerProvider {
    @Override
    public void initSDK(Application application, boolean delay) {
        AppsFlyerTracker.getInstance().initSdk(application, delay);
    }

    /**
     * Starts nothing itself; it maps the manual session start onto the tracker's
     * triggerDelayedInit.
     */
    @Override
    public void manualStartLogSession() {
        AppsFlyerTracker.getInstance().triggerDelayedInit();
    }

    /**
     * The name-only overload goes to logEventWithUpFlag, while the map overload further down goes
     * to logEventWithMap, so the two are not interchangeable.
     */
    @Override
    public void onEvent(Context context, String eventName) {
        AppsFlyerTracker.getInstance().logEventWithUpFlag(context, eventName);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        AppsFlyerTracker.getInstance().reportNextDayStart(context);
    }

    @Override
    public void onEventOnLineTime(Long totalTime, int addedTime) {
        AppsFlyerTracker.getInstance().onPlayTimeChecked(totalTime, addedTime);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        AppsFlyerTracker.getInstance().reportTimeLevel(level);
    }

    @Override
    public void onEventRevenue(Context context, Float revenue, String contentType, String contentId, String currency) {
        AppsFlyerTracker.getInstance().reportRevenue(context, revenue, contentType, contentId, currency);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> values) {
        AppsFlyerTracker.getInstance().logEventWithMap(context, eventName, values);
    }

    @Override
    public void updateServerUninstallToken(String token) {
        AppsFlyerTracker.getInstance().updateUninstallToken(token);
    }
}
