package com.common.common.utils;

import java.util.Locale;

/**
 * Home region is mainland China; every other country of the device locale is foreign.
 */
public class RegionUtils {

    public static boolean isForeign() {
        // Follows the device locale, not the SIM or network; a locale with no country counts as
        // foreign.
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
