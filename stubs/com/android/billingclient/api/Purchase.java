/*
 * Stand-in for Google Play Billing's Purchase: a purchase record the store hands out, read from its
 * JSON (getOriginalJson).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) {
        this.originalJson = originalJson;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 1: purchased. The store here holds no pending purchases. */
    public int getPurchaseState() {
        return 1;
    }

    public List<String> getProducts() {
        List<String> ids = new ArrayList<>();
        ids.add(json.optString("productId"));
        return ids;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
