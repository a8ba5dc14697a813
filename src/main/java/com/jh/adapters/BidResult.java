package com.jh.adapters;

/**
 * A server-side bid's answer: the ad markup to load, its price, and the win/loss notice urls.
 */
public class BidResult {
    private final String payLoad;
    private final double price;
    private final String nurl;
    private final String lurl;

    /**
     * Values are stored as given, without checks; all fields are final.
     */
    public BidResult(String payLoad, double price, String nurl, String lurl) {
        this.payLoad = payLoad;
        this.price = price;
        this.nurl = nurl;
        this.lurl = lurl;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public double getPrice() {
        return price;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }
}
