package analytics.appsflyer;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

/**
 * Passes each provider call straight to the AppsFlyerTracker singleton.
 */
public class AppsFlyerProviderImpl implements AppsFlyerProvider {
    @Override
    public void initSDK(Application application, boolean z) {
        // The boolean flag is forwarded to init2 unchanged.
        AppsFlyerTracker.getInstance().init2(application, z);
    }

    @Override
    public void manualStartLogSession() {
        // Starts the init that was delayed, for callers that begin the log session by hand.
        AppsFlyerTracker.getInstance().triggerDelayedInit();
    }

    @Override
    public void onEvent(Context context, String str) {
        AppsFlyerTracker.getInstance().logEventWithUpFlag(context, str);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        AppsFlyerTracker.getInstance().reportNextDayStart(context);
    }

    @Override
    public void onEventOnLineTime(Long l, int i) {
        AppsFlyerTracker.getInstance().onPlayTimeChecked(l, i);
    }

    @Override
    public void onEventOnLineTimeNum(int i) {
        AppsFlyerTracker.getInstance().reportTimeLevel(i);
    }

    @Override
    public void onEventRevenue(Context context, Float f, String str, String str2, String str3) {
        AppsFlyerTracker.getInstance().reportRevenue(context, f, str, str2, str3);
    }

    @Override
    public void onEvent(Context context, String str, Map<String, Object> map) {
        AppsFlyerTracker.getInstance().logEvent2(context, str, map);
    }

    @Override
    public void updateServerUninstallToken(String str) {
        AppsFlyerTracker.getInstance().updateUninstallToken(str);
    }
}
