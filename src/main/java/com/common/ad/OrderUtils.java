package com.common.ad;

import com.common.common.UserAppHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 订单号工具。
 */
public class OrderUtils {
    public static class Generator {
        private static final SecureRandom random = new SecureRandom();

        /**
         * A new own order number: the time to the millisecond and six random digits, e.g.
         * "20250101120000123" + "042917".
         */
        public static String generateOrderNo() {
            // 17 digits of local time plus 6 random digits give a 23-character number.
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
            // nextInt gives 0 to 999999; %06d pads it, e.g. 42 becomes "000042".
            return time + String.format(Locale.US, "%06d", random.nextInt(1000000));
        }

        /**
         * The order's signature: SHA-256 (hex) of the app key and the order number, so the server
         * can tell the order came from this app.
         */
        public static String sign(String orderNo) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // App key and order number are joined with ':' before hashing.
                byte[] hash = digest.digest((UserAppHelper.getAppKey() + ":" + orderNo).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : hash) {
                    // Two hex digits per byte: the 32-byte hash gives 64 characters.
                    hex.append(String.format(Locale.US, "%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Java platforms always provide SHA-256, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }
    }
}
