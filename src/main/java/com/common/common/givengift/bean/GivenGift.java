package com.common.common.givengift.bean;

/**
 * One gift: its order number (id), the product and how many.
 */
public class GivenGift {
    /**
     * No setters; the fields come from the parsed answer.
     */
    private String id;
    private String prodId;
    private int prodNum;

    public String getId() {
        return id;
    }

    public String getProdId() {
        return prodId;
    }

    public int getProdNum() {
        return prodNum;
    }
}
