package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * Attribution (AppsFlyer) entry points that the statistics layer drives. Obtain it through
 * com.common.route.Router.
 */
public interface AppsFlyerProvider {
    /** delay true holds launch reporting until the delay ends (play time or manualStartLogSession). */
    void initSDK(Application application, boolean delay);

    /**
     * Ends the delay requested by initSDK(application, true), and launch reporting then begins.
     */
    void manualStartLogSession();

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, Map<String, Object> values);

    void onEventNextDayStart(Context context);

    /** total play time and the amount just added, in seconds. */
    void onEventOnLineTime(Long totalTime, int addedTime);

    void onEventOnLineTimeNum(int level);

    /**
     * revenue is a boxed Float, in the currency given by the currency code.
     */
    void onEventRevenue(Context context, Float revenue, String contentType, String contentId, String currency);

    void updateServerUninstallToken(String token);
}
