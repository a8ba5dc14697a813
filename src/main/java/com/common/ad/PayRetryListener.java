package com.common.ad;

/**
 * GooglePayManager.checkAlreadyBuy的结果：可以购买，或已经买过（给出缓存的订单）。
 */
public interface PayRetryListener {
    /**
     * Not called for an already bought product; isAlreadyBuy comes instead.
     */
    void allowBuy();

    /**
     * PayManager then fails the new order, naming this cached order in msg.
     */
    void isAlreadyBuy(DBTGoogleBean bean);

    /**
     * PayManager only logs this.
     */
    void onRetryPay();
}
