/*
 * The Play Store side of the Google Play Billing stand-in (com.android.billingclient.api in
 * stubs/). Not part of the library: it holds what the store knows about this app and its user, the
 * products listed for sale and the purchases the user owns. It answers unpaid: a purchase flow ends
 * with the user cancelling, so nothing is owned, unless a test's own call (payNextPurchase) says
 * the user pays.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayBillingStandIn {
    /** A product listed for sale. type is "inapp" or "subs"; period is set for subscriptions. */
    public static final class Product {
        public final String productId;
        public final String type;
        public final long priceMicros;
        public final String currency;
        public final String title;
        public final String period;

        Product(String productId, String type, long priceMicros, String currency, String title, String period) {
            this.productId = productId;
            this.type = type;
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.title = title;
            this.period = period;
        }

        public String formattedPrice() {
            return String.format(Locale.US, "%s %.2f", currency, priceMicros / 1000000.0);
        }
    }

    private static final Map<String, Product> listed = new LinkedHashMap<>();
    /** Purchase records the user owns, each as the JSON the store hands out, with its type. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();
    private static boolean payNext;
    private static boolean productDetailsSupported = true;
    private static int orderCount;

    private PlayBillingStandIn() {
    }

    /** Lists an in-app product for sale. */
    public static synchronized void listProduct(String productId, long priceMicros, String currency, String title) {
        listed.put(productId, new Product(productId, "inapp", priceMicros, currency, title, null));
    }

    /** Lists a subscription for sale, billed every period (ISO 8601, e.g. "P1M"). */
    public static synchronized void listSubscription(String productId, long priceMicros, String currency, String title, String period) {
        listed.put(productId, new Product(productId, "subs", priceMicros, currency, title, period));
    }

    /** The user pays in the next purchase flow instead of cancelling it. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Whether the store's Play app knows product details (false: only the older sku details). */
    public static synchronized void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    /** The owned purchase with this token (its JSON), or null when it is not owned (consumed). */
    public static synchronized JSONObject findOwned(String purchaseToken) {
        return owned.get(purchaseToken);
    }

    public static synchronized boolean isProductDetailsSupported() {
        return productDetailsSupported;
    }

    public static synchronized Product findListed(String productId) {
        return listed.get(productId);
    }

    /** JSON of every owned purchase of this type ("inapp" or "subs"), oldest first. */
    public static synchronized List<String> ownedPurchases(String type) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (type.equals(ownedTypes.get(entry.getKey()))) {
                list.add(entry.getValue().toString());
            }
        }
        return list;
    }

    /**
     * Ends a purchase flow for a listed product: returns the new purchase's JSON when the user pays
     * (payNextPurchase was called, and is used up), or null when the user cancels.
     */
    public static synchronized String finishPurchaseFlow(String productId, String accountId, String profileId) {
        Product product = listed.get(productId);
        if (!payNext || product == null) {
            return null;
        }
        payNext = false;
        return record(product, accountId, profileId).toString();
    }

    /** Consumes an owned in-app purchase; false when no such in-app purchase is owned. */
    public static synchronized boolean consume(String purchaseToken) {
        if (!"inapp".equals(ownedTypes.get(purchaseToken))) {
            return false;
        }
        owned.remove(purchaseToken);
        ownedTypes.remove(purchaseToken);
        return true;
    }

    /** Acknowledges an owned purchase; false when it is not owned. */
    public static synchronized boolean acknowledge(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        // An acknowledgment here is never due: a purchase left unacknowledged stays owned until
        // reset, while Google Play refunds and revokes it after three days.
        put(purchase, "acknowledged", true);
        return true;
    }

    /** Clears what tests have set and everything the store holds. */
    public static synchronized void reset() {
        listed.clear();
        owned.clear();
        ownedTypes.clear();
        payNext = false;
        productDetailsSupported = true;
    }

    private static JSONObject record(Product product, String accountId, String profileId) {
        orderCount++;
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject purchase = new JSONObject();
        put(purchase, "orderId", String.format(Locale.US, "GPA.3300-%04d-%04d", orderCount, Math.abs(token.hashCode()) % 10000));
        put(purchase, "productId", product.productId);
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseToken", token);
        put(purchase, "quantity", 1);
        // A subscription bought here stays owned with autoRenewing true until reset, while on
        // Google Play a cancelled one turns false and a lapsed one drops out of the owned
        // purchases.
        put(purchase, "autoRenewing", "subs".equals(product.type));
        put(purchase, "acknowledged", false);
        // The app's own ids go into the record only when the purchase flow was given them.
        if (accountId != null) {
            put(purchase, "obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            put(purchase, "obfuscatedProfileId", profileId);
        }
        owned.put(token, purchase);
        ownedTypes.put(token, product.type);
        return purchase;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
