package com.common.common.givengift.bean;

import model.GiftResponse;

/**
 * The gift server's answer to a query: the gifts given to this user.
 */
public class PayQryGivenGiftOut extends GiftResponse {
    /**
     * The gifts sit one level down, in data.giftList.
     */
    private GivenGiftData data;

    public GivenGiftData getData() {
        return data;
    }
}
