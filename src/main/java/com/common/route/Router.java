package com.common.route;

import com.common.common.utils.LogHelper;
import com.common.route.gaid.GaidProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.logcat.LogcatProvider;
import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.photopick.PhotoPickProvider;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds this app's implementation of a route interface. Implementations are named by class, so
 * the core does not depend on the feature modules; an absent module gives null. One instance per
 * interface is created on first use and kept for the process.
 */
public final class Router {
    /**
     * Maps each route interface to the name of its implementation class, which is loaded by
     * reflection.
     */
    private static final Map<Class<?>, String> IMPLS = new HashMap<>();
    /**
     * Only successfully created providers are stored, so a class that is missing is looked up
     * again on every call.
     */
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    static {
        IMPLS.put(AppsFlyerProvider.class, "analytics.appsflyer.AppsFlyerProviderImpl");
        IMPLS.put(GaidProvider.class, "analytics.appsflyer.GaidProviderImpl");
        IMPLS.put(GivenGiftProvider.class, "analytics.appsflyer.GivenGiftProviderImpl");
        IMPLS.put(PhotoPickProvider.class, "analytics.appsflyer.PhotoPickProviderImpl");
        IMPLS.put(LogcatProvider.class, "analytics.appsflyer.LogcatProviderImpl");
        IMPLS.put(GoogleAssetDeliveryProvider.class, "app.evlezo.EvleZoForwarder");
    }

    private Router() {
    }

    /**
     * Synchronized, so two threads never create two instances for one interface. An interface that
     * is not registered returns null.
     */
    public static synchronized <T> T getProvider(Class<T> api) {
        Object provider = instances.get(api);
        if (provider == null && IMPLS.containsKey(api)) {
            try {
                // Needs an accessible no-argument constructor. Any reflective failure is logged
                // and leaves provider null.
                provider = Class.forName(IMPLS.get(api)).getDeclaredConstructor().newInstance();
                instances.put(api, provider);
            } catch (ReflectiveOperationException e) {
                LogHelper.d("COM-Router", "no provider for " + api.getName() + ": " + e);
            }
        }
        // cast lets null through. A registered class that does not implement api throws
        // ClassCastException here.
        return api.cast(provider);
    }
}
