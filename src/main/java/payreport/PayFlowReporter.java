package payreport;

import com.common.pay.PayLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买流程记录：按订单号记下每一步（拉起、结果、开始、结束），结束时记下用时。
 */
public class PayFlowReporter {
    private static final String TAG = "PayModule-PayFlowReporter";
    public static String launchFailedMessage = "launch billing flow failed";

    /**
     * Start time per order id, removed when that order finishes; an order that never finishes
     * stays in the map.
     */
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void onLaunchBillingFlow(boolean success, String orderId) {
        PayLogger.logDebug(TAG, "launchBillingFlow---orderId:" + orderId + ",success:" + success);
    }

    public static void onLaunchBillingFlowResult(boolean success, String orderId, String msg) {
        PayLogger.logDebug(TAG, "launchBillingFlowResult---orderId:" + orderId + ",success:" + success + ",msg:" + msg);
    }

    public static synchronized void onPurchaseFlowStarted(String orderId) {
        // A second start for the same order id replaces the first, so timing restarts.
        startTimes.put(orderId, System.currentTimeMillis());
        PayLogger.logDebug(TAG, "purchaseFlowStarted---orderId:" + orderId);
    }

    /**
     * The end of an order's purchase flow; the time since it started is logged when it was seen.
     */
    public static synchronized void onPurchaseFinished(boolean success, String orderId, String msg) {
        // remove, not get, so each start is timed once; a finish without a start logs no elapsed
        // part.
        Long start = startTimes.remove(orderId);
        String elapsed = start == null ? "" : ",elapsed:" + (System.currentTimeMillis() - start) + "ms";
        if (success) {
            PayLogger.logDebug(TAG, "purchaseFinished---orderId:" + orderId + elapsed);
        } else {
            PayLogger.logError(TAG, "purchaseFinished---orderId:" + orderId + ",failed:" + msg + elapsed);
        }
    }
}
