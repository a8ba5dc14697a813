package com.jh.adapters;

/**
 * A bidding adapter's request for a server-side bid (preLoadBid). A bare instance is a client-side
 * bid already in flight.
 */
public class BidRequest {
    /**
     * Fields are package-private so code in this package reads them directly; setters return this
     * for chaining.
     */
    String appId;
    String placementId;
    String platId;
    String adzTag;
    int instl;
    String token;
    int materialType;
    String sdkVer;
    String zKey;
    /**
     * Unset ints stay 0, unset booleans false, the floor 0.0 and unset strings null.
     */
    int adzType;
    boolean s2sReturnFloorPrice;
    /**
     * The floor is read together with bidFloorCur as its currency.
     */
    double bidFloor;
    String bidFloorCur;

    public String getPlacementId() {
        return placementId;
    }

    public String getToken() {
        return token;
    }

    public BidRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BidRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BidRequest setPlatId(String platId) {
        this.platId = platId;
        return this;
    }

    public BidRequest setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public BidRequest setInstl(int instl) {
        this.instl = instl;
        return this;
    }

    public BidRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public BidRequest setMaterialType(int materialType) {
        this.materialType = materialType;
        return this;
    }

    public BidRequest setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
        return this;
    }

    public BidRequest setzKey(String zKey) {
        this.zKey = zKey;
        return this;
    }

    public BidRequest setAdzType(int adzType) {
        this.adzType = adzType;
        return this;
    }

    /**
     * The name differs from the field: this sets s2sReturnFloorPrice.
     */
    public BidRequest setS2s_return_floor_price(boolean s2sReturnFloorPrice) {
        this.s2sReturnFloorPrice = s2sReturnFloorPrice;
        return this;
    }

    public BidRequest setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
        return this;
    }

    public BidRequest setBidFloorCur(String bidFloorCur) {
        this.bidFloorCur = bidFloorCur;
        return this;
    }
}
