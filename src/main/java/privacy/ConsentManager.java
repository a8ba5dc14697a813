package privacy;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's privacy consent. A TCF consent platform stores the standard IABTCF_ keys in the
 * default shared preferences; the app's own consent answers are stored under the keys below.
 * Without a stored answer there is no consent.
 */
public class ConsentManager {
    public static final String KEY_DATA_USAGE = "privacy_consent_data_usage";
    public static final String KEY_ADS_PERSONALIZATION = "privacy_consent_ads_personalization";
    /**
     * Compared upper-case: the EU members plus Iceland, Liechtenstein and Norway.
     */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    /** True once a TCF consent platform has stored its consent string. */
    public static boolean isTcfEnabled() {
        Context ctx = UserAppHelper.getApplication();
        // An empty or missing string counts as no TCF platform.
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ctx).getString("IABTCF_TCString", null));
    }

    /** The SIM country decides, else the device locale's country. */
    public static boolean isInEea() {
        TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service or no SIM leaves the country empty, and the locale is used instead.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // The locale's country may be empty too; that matches no entry, so the user counts as
            // outside the EEA.
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.ENGLISH));
    }

    public static boolean hasConsentForDataUsage(Context ctx) {
        // Default false: without a stored answer there is no consent.
        return SharedStoreHolder.getInstance().getBoolean(ctx, KEY_DATA_USAGE, false);
    }

    public static boolean hasConsentForAdsPersonalization(Context ctx) {
        return SharedStoreHolder.getInstance().getBoolean(ctx, KEY_ADS_PERSONALIZATION, false);
    }
}
