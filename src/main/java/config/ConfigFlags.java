package config;

import com.common.common.UserAppHelper;

import privacy.ConsentManager;

/**
 * Privacy gates read from the stored consent.
 */
public class ConfigFlags {
    /** The advertising id may be handed out outside the EEA, or inside it with ads-personalization consent. */
    public static boolean isAllowed() {
        // The stored consent is read only when the user is in the EEA.
        return !ConsentManager.isInEea() || ConsentManager.hasConsentForAdsPersonalization(UserAppHelper.getApplication());
    }
}
