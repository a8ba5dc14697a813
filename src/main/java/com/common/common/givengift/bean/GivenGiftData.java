package com.common.common.givengift.bean;

import java.util.List;

public class GivenGiftData {
    /**
     * Stays null unless the parsed answer carries a giftList.
     */
    private List<GivenGift> giftList;

    public List<GivenGift> getGiftList() {
        return giftList;
    }
}
