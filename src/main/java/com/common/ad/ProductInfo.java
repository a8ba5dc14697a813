package com.common.ad;

/**
 * 商品在商店中的信息，以JSON交给游戏（GooglePayManager.getProductInfo）。
 */
public class ProductInfo {
    private String sku;
    private String type;
    private String title;
    private String price;
    /**
     * Price times 1,000,000, e.g. a price of 0.99 gives 990000.
     */
    private long priceAmountMicros;
    private String currencyCode;
    /**
     * Empty for one-time products; for subscriptions an ISO 8601 period such as "P1M".
     */
    private String subscriptionPeriod;

    ProductInfo(String sku, String type, String title, String price, long priceAmountMicros, String currencyCode,
                String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }
}
