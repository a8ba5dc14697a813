package paycallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Asked by a billing.PayHandler while it queries the purchases the user owns: whether to query
 * subscriptions too, and where the purchases found go.
 */
public interface PurchasesQueryCallback {
    /**
     * False keeps the query to in-app purchases; subscriptions are then not asked for.
     */
    boolean isSubscriptionSupported();

    void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases);
}
