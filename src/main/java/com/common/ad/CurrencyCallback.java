package com.common.ad;

/**
 * 商店给出的商品币种。
 */
public interface CurrencyCallback {
    /**
     * Gets the store's currency code for the product being bought.
     */
    void onGetCurrency(String currencyCode);
}
