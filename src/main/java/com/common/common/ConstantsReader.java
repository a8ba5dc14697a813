/*
 * Reads public static constants by name from two classes loaded by reflection. If the class, the
 * field or the value's type does not match, it falls back to a value the caller gives. Each class
 * is resolved on first use and cached in a static field, so later lookups skip Class.forName. The
 * three ads lookups share one cached class. The pay lookup also shows a warning through
 * InfoHelper, while the ads lookups only log.
 */
package com.common.common;

import com.common.common.utils.InfoHelper;

import java.util.Locale;

public class ConstantsReader {
    /**
     * Fully qualified name that is loaded lazily. A failed load leaves payClass null, so every
     * later call tries the load again.
     */
    static String payClassName = "com.pay.PayConstant";
    static Class<?> payClass;
    static String adsClassName = "com.adv.core.AdsConstant";
    static Class<?> adsClass;

    /**
     * The value argument is unused. The warnings name the missing key, and any failure,
     * including a missing field or a class cast error, returns defaultValue.
     */
    public static String getPayConstant(String key, String value, String defaultValue) {
        try {
            if (payClass == null) {
                payClass = Class.forName(payClassName);
            }
            // getField finds only public fields. Passing the class as the target works for static
            // fields. A value that is not a String throws ClassCastException, which lands in the
            // fallback path.
            return (String) payClass.getField(key).get(payClass);
        } catch (Exception e) {
            InfoHelper.getInstance().showMessage(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", key));
            UserAppHelper.logDebug(ConstantsReader.class.getName(), String.format(Locale.ENGLISH, "PayConstant不存在%s变量", key));
        }
        return defaultValue;
    }

    /**
     * Returns value as the fallback. A field holding null fails when unboxed with
     * NullPointerException, which is also caught and yields value.
     */
    public static int getAdsIntConstant(String key, int value) {
        try {
            if (adsClass == null) {
                adsClass = Class.forName(adsClassName);
            }
            return ((Integer) adsClass.getField(key).get(adsClass)).intValue();
        } catch (Exception e) {
            UserAppHelper.logDebug(ConstantsReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return value;
        }
    }

    public static String getAdsStringConstant(String key, String value) {
        try {
            if (adsClass == null) {
                adsClass = Class.forName(adsClassName);
            }
            return (String) adsClass.getField(key).get(adsClass);
        } catch (Exception e) {
            UserAppHelper.logDebug(ConstantsReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return value;
        }
    }

    public static boolean getAdsBoolConstant(String key, boolean value) {
        try {
            if (adsClass == null) {
                adsClass = Class.forName(adsClassName);
            }
            return ((Boolean) adsClass.getField(key).get(adsClass)).booleanValue();
        } catch (Exception e) {
            UserAppHelper.logDebug(ConstantsReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return value;
        }
    }
}
