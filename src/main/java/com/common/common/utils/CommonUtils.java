package com.common.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Lenient converters: null or unparseable input gives the default.
 */
public class CommonUtils {

    public static int parseInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(Object value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(Object value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String format(int value) {
        return String.valueOf(value);
    }

    /**
     * Plain decimal text, rounded to 6 places, without trailing zeros: 0.0025 * 1000000 gives
     * "2500", 2.23 gives "2.23".
     */
    public static String format(double value) {
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * True only for "true" in any case, as Boolean.parseBoolean.
     */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * Accepts a Boolean, a number (non-zero is true) or the text "true"/"false"/"1"/"0".
     */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static String toStringOrDefault(Object value, String defaultValue) {
        return getString(value, defaultValue);
    }

    /**
     * A positive amount as int (fraction dropped), e.g. a timeout of 5.0 * 1000 gives 5000; zero,
     * negative or not a number gives the default.
     */
    public static int toIntOrDefault(double value, int defaultValue) {
        if (Double.isNaN(value) || value <= 0 || value > Integer.MAX_VALUE) {
            return defaultValue;
        }
        return (int) value;
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
