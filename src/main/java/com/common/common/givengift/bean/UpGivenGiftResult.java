package com.common.common.givengift.bean;

/**
 * One entry of the sent-gifts report: the order number of a gift the game has given out.
 */
public class UpGivenGiftResult {
    /**
     * Carries only the order number; no product or count is reported.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
