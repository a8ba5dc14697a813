package paycallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Answer of a billing.PayHandler product query: ProductDetails from the newer API, SkuDetails from
 * the older one.
 */
public interface ProductDetailsCallback {
    /**
     * Answer of the newer API; onSkuDetailsResponse carries the older API's answer to the same
     * kind of query.
     */
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> list);

    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list);
}
