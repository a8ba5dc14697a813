package com.common.common.utils;

/**
 * Not available in this build: the hidden built-in strings are not decoded. Both methods throw;
 * AppsFlyerTracker.decryptString catches that and returns "".
 */
public class CryptoUtils {

    /**
     * Every call throws UnsupportedOperationException, whatever the arguments, so callers must
     * catch it.
     */
    public static String generateKey(String key, String iv, byte[] salt) {
        throw new UnsupportedOperationException("CryptoUtils.generateKey is not available in this build");
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        throw new UnsupportedOperationException("CryptoUtils.decrypt is not available in this build");
    }
}
