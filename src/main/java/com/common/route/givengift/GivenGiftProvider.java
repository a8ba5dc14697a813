package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

/**
 * Gifts granted to this device by the gift server: query them, then acknowledge the delivered ones.
 */
public interface GivenGiftProvider {
    /**
     * The gifts come through the callback. Acknowledge the delivered ones with
     * upSendGivenGiftResult.
     */
    void getQryGivenGift(GetGivenGiftCallback callback);

    /** orderNos: comma-separated ids of the delivered gifts. */
    void upSendGivenGiftResult(String orderNos);
}
