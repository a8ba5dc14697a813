/*
 * Stand-in for the Mintegral SDK's BidManager. getBuyerUid() is the per-install buyer id that
 * server-side bids carry as their token (made once, kept in the app's preferences). bid() is a
 * client-side bid for a unit, answered on the main thread: a bid token and the unit's price from
 * standin.AdNetworkStandIn (in the SDK's unit, dollars per thousand times 1000), or a failure for a
 * unit id the test refuses.
 */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.util.UUID;

import standin.AdNetworkStandIn;

public class BidManager {
    private static final String PREFS = "mbridge_standin";
    private static final String KEY_BUYER_UID = "buyer_uid";

    private final String placementId;
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public static synchronized String getBuyerUid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_BUYER_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_BUYER_UID, uid).apply();
        }
        return uid;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        AdNetworkStandIn.post(() -> {
            BidListennning l = listener;
            if (l == null) {
                return;
            }
            if (AdNetworkStandIn.refuses(unitId)) {
                l.onFailed("no bid for unit " + unitId);
                return;
            }
            String price = BigDecimal.valueOf(AdNetworkStandIn.price(unitId)).movePointRight(3).toPlainString();
            String token = "mbridge-bid:" + placementId + ":" + unitId + ":" + UUID.randomUUID();
            l.onSuccessed(new BidResponsed(token, price));
        });
    }
}
