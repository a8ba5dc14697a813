/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerConsent: the consent the app passes for GDPR users
 * and for users outside GDPR.
 */
package com.appsflyer;

public class AppsFlyerConsent {
    private final boolean gdprUser;
    private final Boolean dataUsage;
    private final Boolean adsPersonalization;

    private AppsFlyerConsent(boolean gdprUser, Boolean dataUsage, Boolean adsPersonalization) {
        this.gdprUser = gdprUser;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, null, null);
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{gdprUser=" + gdprUser + ", dataUsage=" + dataUsage + ", adsPersonalization=" + adsPersonalization + "}";
    }
}
