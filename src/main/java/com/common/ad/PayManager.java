package com.common.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.ConstantsReader;
import com.common.common.utils.CommonUtils;
import com.common.pay.PayLogger;
import com.common.pay.ResultCallback;
import com.common.route.pay.callback.SubscriptionResultCallback;

import app.callback.CallbackDispatcher;
import statistic.StatisticHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付门面：游戏的支付请求从这里进入（购买、恢复、订阅状态、商品信息、退款清理），结果经
 * CallbackDispatcher送到游戏。游戏页创建时建立GooglePayManager，销毁时释放它。
 */
public class PayManager implements PayCallback {
    public static final String PAY_FAILED_TIPS = "Payment failed, please try again later.";
    public static final String NO_RESTORABLE_TIPS = "There are no purchases to restore.";
    private static final String TAG = "PayModule-PayManager";
    /**
     * One instance for the process, made when the class loads.
     */
    private static final PayManager instance = new PayManager();

    private GooglePayManager googlePayManager;
    private Activity activity;

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * GameActivity.onCreate: connects to Google Play; owned purchases are then processed at once.
     */
    public void onCreate(Activity act) {
        activity = act;
        googlePayManager = new GooglePayManager();
        googlePayManager.init(act, ConstantsReader.getPayConstant("GOOGLE_PUBLIC_KEY", null, ""), this);
    }

    /**
     * GameActivity.onDestroy; a newer game activity keeps its own connection.
     */
    public void onDestroy(Activity act) {
        // Only the activity that created the manager may release it; a late onDestroy of an older
        // activity does nothing.
        if (act == activity && googlePayManager != null) {
            googlePayManager.release();
            googlePayManager = null;
            activity = null;
        }
    }

    /**
     * 购买商品。type: 1 非消耗（确认）, 2 消耗（可恢复、可退款）, 3 订阅。新订单号先经startNewOrder告知游戏，
     * 结果为platSucceed或payFailed。
     */
    public void pay(final String productId, final int type) {
        // A new order number on every call, even if the purchase is refused below.
        final String orderId = OrderUtils.Generator.generateOrderNo();
        PayLogger.logDebug(TAG, "pay---productId:" + productId + ",type:" + type + ",orderId:" + orderId);
        // The game gets the order number before any outcome, so payFailed or platSucceed can refer
        // to it.
        CallbackDispatcher.getInstance().startNewOrder(orderId);
        // Kept locally so the callbacks use this manager even after onDestroy clears the field.
        final GooglePayManager gpm = googlePayManager;
        gpm.checkAlreadyBuy(productId, type, new PayRetryListener() {
            @Override
            public void allowBuy() {
                gpm.buy(activity, productId, gpm.getProductDesc(productId), gpm.getProductPrice(productId), orderId, type,
                        new CurrencyCallback() {
                            @Override
                            public void onGetCurrency(String currencyCode) {
                                PayLogger.logDebug(TAG, "currency---orderId:" + orderId + ",currency:" + currencyCode);
                            }
                        }, true);
            }

            @Override
            public void isAlreadyBuy(DBTGoogleBean bean) {
                // Empty tips mean no tip is shown; the game gets payFailed with code -1 and the
                // cached order in msg.
                GoogleBillingHelper.notifyPayFailure(orderId, "", "already bought, order:" + bean.getDbtOrderNo(), PayManager.this);
            }

            @Override
            public void onRetryPay() {
                // Only logged; no new order is started.
                PayLogger.logDebug(TAG, "retryPay---orderId:" + orderId);
            }
        });
    }

    /**
     * 恢复购买：可恢复的商品经startRestoreStatic告知游戏。
     */
    public void restore() {
        googlePayManager.startRestore(new ResultCallback<List<Map<String, String>>>() {
            @Override
            public void result(List<Map<String, String>> list) {
                CallbackDispatcher.getInstance().startRestoreStatic(list);
            }
        });
    }

    /**
     * 订阅状态，经getSubscriptionResult告知游戏；在主线程调用。
     */
    public void getSubscriptionResult(String productId) {
        googlePayManager.getSubscriptionResult(productId, new SubscriptionResultCallback() {
            @Override
            public void getSubscriptionResultCallBack(String productId, String orderId, int status, String expireTime) {
                CallbackDispatcher.getInstance().getSubscriptionResult(productId, status, expireTime);
            }
        });
    }

    /**
     * 向商店查询商品信息（id以':'分隔），之后getProductInfo可取到。
     */
    public void loadProductInfo(String productIds) {
        googlePayManager.loadProductInfo(productIds);
    }

    /**
     * 商品信息JSON，尚未查到时为""。
     */
    public String getProductInfo(String productId) {
        return googlePayManager.getProductInfo(productId);
    }

    /**
     * 清理已退款的订单：它不再算作已购买或可恢复；游戏经getRefundProduct得知该订单的商品，以便收回。
     */
    public void clearRefundData(String orderId) {
        // Looked up before and after clearing: the product is reported only when the order was
        // cached and is gone afterwards, so an unknown order gives an empty list.
        String productId = findProduct(orderId);
        googlePayManager.clearRefundData(orderId);
        List<Map<String, String>> refunded = new ArrayList<>();
        if (productId != null && findProduct(orderId) == null) {
            Map<String, String> item = new HashMap<>();
            item.put("prodId", productId);
            item.put("orderId", orderId);
            refunded.add(item);
        }
        // Called even with an empty list.
        CallbackDispatcher.getInstance().getRefundProduct(refunded);
    }

    private String findProduct(String orderId) {
        // Returns the cache key of the first list holding the order.
        for (Map.Entry<String, List<DBTGoogleBean>> entry : googlePayManager.getPaySuccessCache().entrySet()) {
            for (DBTGoogleBean bean : entry.getValue()) {
                if (TextUtils.equals(orderId, bean.getDbtOrderNo())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * A paid order reaches the game (platSucceed with the order's data as JSON); GooglePayManager
     * reports only paid orders here.
     */
    @Override
    public void doServerResult(boolean success, HashMap<String, String> params, Runnable onDone) {
        // The game gets dbtOrderNo, our own order number, and all params as JSON.
        CallbackDispatcher.getInstance().platSucceed(params.get("dbtOrderNo"), new JSONObject(params).toString());
        // onDone runs only after platSucceed has been sent.
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    public void doEvent(HashMap<String, String> params) {
        // price is parsed with 0 as its default.
        StatisticHelper.reportPurchase(CommonUtils.parseFloat(params.get("price"), 0), params.get("dbtOrderNo"),
                params.get("productId"), params.get("currency"));
    }

    /**
     * A failed order: the tips are shown, the game hears payFailed, and the order is marked failed
     * so that later purchase queries do not report it again.
     */
    @Override
    public void onPayFailed(String orderId, int errorCode, String tips, String msg) {
        // The tip is shown first, then payFailed, then the order is marked failed.
        if (!TextUtils.isEmpty(tips)) {
            googlePayManager.showTip(tips);
        }
        CallbackDispatcher.getInstance().payFailed(orderId, errorCode, msg);
        googlePayManager.markPayFailedByOrder(orderId);
    }
}
