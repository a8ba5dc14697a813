/*
 * Tracks Google Play purchases for the app and moves each one through a stored state machine
 * (GoogleMachineEnum codes) until it has been reported to the server, turned into an event, and
 * consumed or acknowledged. init loads the saved caches and connects the billing helper. When
 * billing is ready it queries purchases, and the answer arrives in onPurchasesUpdated. That
 * handler builds a report map per purchase, updates or creates a DBTGoogleBean, and passes it to
 * dispose, which runs the next steps and persists the bean. For type-3 products it also asks the
 * server for subscription status. The queryDone flag and the single parked queryCallback let
 * subscription-result and restore calls wait until that chain finishes. buy writes an INIT bean,
 * looks up the Google price, and starts the billing flow when isRetryPay is true.
 */
package com.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.common.ad.googlepay.PayConstant$PayItem;
import com.common.ad.googlepay.QuerySubsRequest;
import com.common.ad.googlepay.QuerySubsResponse;
import com.common.ad.googlepay.SubsStatusQuery;
import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;
import com.common.common.utils.EventReporter;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.ToastHelper;
import com.common.pay.PayData;
import com.common.pay.PayLogger;
import com.common.pay.PaySqliteHelper;
import com.common.pay.PayStatisticUtil;
import com.common.pay.ProductStore;
import com.common.pay.ResultCallback;
import com.common.route.pay.callback.SubscriptionResultCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    /**
     * 缓存已经购买的列表
     * key ： proId
     **/
    private Map<String, List<DBTGoogleBean>> paySuccessCache = new ConcurrentHashMap<>();

    /*SubscriptionId ,SubscriptionStatus*/
    private Map<String, QuerySubsResponse.Status> queryStatusMap = new ConcurrentHashMap<>();//服务端返回的本地购买订阅商品的订阅信息集合
    //本地缓存订阅信息
    private Map<String, QuerySubsResponse.Status> localSubsCache = new ConcurrentHashMap<>();
    /**
     * Filled asynchronously by the loadProductInfo callbacks and keyed by sku. getProductInfo
     * returns entries from it as JSON.
     */
    private Map<String, ProductInfo> productInfoMap = new ConcurrentHashMap<>();
    /**
     * Last non-empty expiry string reported per product, persisted under
     * "google_expiry_time_cache". notifySubsResult falls back to it when the server returns no
     * status for a product.
     */
    private Map<String, String> expiryTimeCache = new ConcurrentHashMap<>();

    /**
     * Created in init. buy and loadProductInfo return early while it is still null.
     */
    private GoogleBillingHelper googleBillingHelper;
    /**
     * Declared as a Context, but showTip and runQuerySubsCallback cast it to Activity. init always
     * assigns an Activity.
     */
    private Context activity;
    private PayCallback payCallback;
    /**
     * getSubscriptionResult inserts at index 0 and the query callback removes from the end, so
     * queued product ids are answered oldest first. A Vector is used because it is touched from
     * Handler callbacks and billing callbacks.
     */
    private Vector<String> pendingSubscriptionSkus = new Vector<>();

    /**
     * Holds at most one waiting callback. runQuerySubsCallback parks it here while queryDone is
     * false. Each path that sets queryDone to true then replays it and clears it.
     */
    private volatile QueryDoneCallback queryCallback;
    /**
     * After every completed purchase or subscription query it gets onRetryPay, but only in the
     * paths that fire it. checkAlreadyBuy sets it to null.
     */
    private PayRetryListener payRetryListener;

    /**
     * Guards querySubs so only one server subscription query is in flight. Both the success and
     * failure callbacks reset it.
     */
    private boolean querySubsInProgress = false;
    private SubscriptionResultCallback subscriptionCallback;

    /**
     * Becomes true once the first purchase query has produced a result, or once billing setup
     * fails. startRestore, restoreProduct and isNeedRestore read it.
     */
    private boolean restoreQueryDone = false;

    /**
     * False while a purchase query and its optional subscription query are running, true once they
     * finish, whether they succeeded or failed. It is public and volatile because callers poll it
     * from other threads.
     */
    public volatile boolean queryDone = false;

    /**
     * Time of the last handleSubsEvents run that was not skipped. Calls within 2000 ms of it are
     * skipped.
     */
    private long lastSubsEventTime;

    /**
     * Product ids from the latest purchase query whose purchase state was not PURCHASED. INIT
     * beans for these products are not reported as failed payments.
     */
    private List<String> pendingSkuList = new ArrayList<>();

    /**
     * Every message in this class uses the same log tag.
     */
    private void logDebug(String msg) {
        PayLogger.logDebug("PayModule-PayManagerGoogle-GooglePayUtil", msg);
    }

    /**
     * Inserts or updates the bean in the list for its product, stamps it with the current app
     * version name, and writes the whole cache to storage. A null bean, or one without a product
     * id, is ignored and nothing is saved.
     */
    private void saveCacheBean(DBTGoogleBean cacheBean) {
        logDebug("saveData---cacheBean:" + cacheBean);
        if (cacheBean == null || cacheBean.getProId() == null) {
            return;
        }
        cacheBean.setVersion(getAppVersionName());

        List<DBTGoogleBean> googleBeanList = paySuccessCache.get(cacheBean.getProId());
        if (googleBeanList == null) {
            List<DBTGoogleBean> cacheBeanList = new ArrayList<>();
            cacheBeanList.add(cacheBean);
            paySuccessCache.put(cacheBean.getProId(), cacheBeanList);
        } else {
            // A stored bean with the same order number is replaced outright, and continue skips
            // the merge check for it. For a stored bean of type 2, the new bean is merged in
            // instead. Every bean in a list shares the key's product id, so a type-2 product keeps
            // updating its existing entry rather than adding one. Example: the list holds [A(order
            // 1, type 2)] and a bean with order 2 arrives. A takes order 2 and the list stays at
            // one entry.
            boolean hasSame = false;
            for (int i = 0; i < googleBeanList.size(); i++) {
                DBTGoogleBean legacyCacheBean = googleBeanList.get(i);
                // Assumes every stored bean carries a non-null order number, because equals is
                // called on the stored value.
                if (legacyCacheBean.getDbtOrderNo().equals(cacheBean.getDbtOrderNo())) {
                    googleBeanList.set(i, cacheBean);
                    hasSame = true;
                    continue;
                }

                if (legacyCacheBean.getType() == 2
                        && legacyCacheBean.getProId().equals(cacheBean.getProId())) {
                    DBTGoogleBean combineBean = mergeCacheBean(legacyCacheBean, cacheBean);
                    googleBeanList.set(i, combineBean);
                    hasSame = true;
                }
            }
            // Only a bean with neither a matching order nor a merge target is appended as a new
            // entry.
            if (!hasSame) {
                googleBeanList.add(cacheBean);
            }
            paySuccessCache.put(cacheBean.getProId(), googleBeanList);
        }
        savePaySpCache();
    }

    /**
     * Copies the new bean's name, price, order numbers, token and version onto the old bean and
     * returns the old bean. The state is copied too, except when the old state is at or above
     * PAY_SUCCESS and the new one is below it; then the old state is kept. Example: old is CONSUME
     * and new is INIT, so the result stays CONSUME and a fresh buy does not roll back a finished
     * purchase.
     */
    private DBTGoogleBean mergeCacheBean(DBTGoogleBean oldBean, DBTGoogleBean newBean) {
        logDebug("combineCacheDataTypeTwo---oldBean:" + oldBean + ",newBean:" + newBean);
        oldBean.setProductName(newBean.getProductName());
        oldBean.setPrice(newBean.getPrice());
        oldBean.setDbtOrderNo(newBean.getDbtOrderNo());
        oldBean.setGoogleToken(newBean.getGoogleToken());
        int mixStateMachine = newBean.getStateMachine();
        if (oldBean.getStateMachine() >= GoogleMachineEnum.PAY_SUCCESS.code
                && newBean.getStateMachine() < GoogleMachineEnum.PAY_SUCCESS.code) {
            mixStateMachine = oldBean.getStateMachine();
        }
        oldBean.setStateMachine(mixStateMachine);
        oldBean.setVersion(newBean.getVersion());
        oldBean.setPlatOrderNo(newBean.getPlatOrderNo());

        logDebug("combineCacheDataTypeTwo---result:" + oldBean);
        return oldBean;
    }

    /**
     * enableComplexMapKeySerialization matches the Gson setup used in loadPaySpCache, so the saved
     * JSON reads back as the same map shape.
     */
    private void savePaySpCache() {
        logDebug(" 存sp数据 putSPData:" + paySuccessCache);
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        if (paySuccessCache != null) {
            String googlePayCache = gson.toJson(paySuccessCache);
            SharedStoreHolder.getInstance().putString(UserAppHelper.getApplication(), "google_pay_cache", googlePayCache);
        }
    }

    /**
     * Clears the current map first. An empty stored string therefore leaves an empty cache, and
     * otherwise the field is replaced by a newly deserialized ConcurrentHashMap.
     */
    private void loadPaySpCache() {
        paySuccessCache.clear();
        String googlePayCache = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), "google_pay_cache", "");
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Type type = new TypeToken<ConcurrentHashMap<String, List<DBTGoogleBean>>>() {
        }.getType();

        if (!TextUtils.isEmpty(googlePayCache)) {
            paySuccessCache = gson.fromJson(googlePayCache, type);
        }

        logDebug(" 取sp 支付数据 getSPData：" + googlePayCache);
        logDebug(" 取sp 支付数据 getSPData  paySuccessCache：" + paySuccessCache);
    }

    /**
     * Searches from the end of the product's list and sets PAY_FAIL on the first bean with the
     * given order number. The cache is saved even when nothing matched, but a null product id or
     * order number returns before any save.
     */
    private void markPayFailed(String proId, String orderNo) {
        logDebug("removeData---proId:" + proId + ",orderNo:" + orderNo);
        if (proId == null || orderNo == null) {
            return;
        }
        List<DBTGoogleBean> cacheBeanList = paySuccessCache.get(proId);
        if (cacheBeanList != null) {
            for (int i = cacheBeanList.size() - 1; i >= 0; i--) {
                DBTGoogleBean legacyCache = cacheBeanList.get(i);
                if (legacyCache.getDbtOrderNo().equals(orderNo)) {
                    legacyCache.setStateMachine(GoogleMachineEnum.PAY_FAIL.code);
                    cacheBeanList.set(i, legacyCache);
                    paySuccessCache.put(proId, cacheBeanList);
                    break;
                }
            }
        }
        savePaySpCache();
    }

    /**
     * Sends the type-3 tokens gathered in onPurchasesUpdated to the server. A call made while
     * another query is in flight is dropped. Whether the request succeeds or fails, it ends by
     * setting queryDone, notifying the retry listener and replaying any parked queryCallback. On
     * failure the status map is emptied, so every subscription then reads as having no server
     * record.
     */
    private void querySubs(final List<QuerySubsRequest.QueryItem> spList) {
        logDebug("querySubs");

        if (querySubsInProgress) {
            return;
        }
        querySubsInProgress = true;

        logDebug("querySubs---spList:" + spList.toString());

        SubsStatusQuery.querySubs(spList, new network.ResponseCallback<QuerySubsResponse>() {
            @Override
            public void onFailed(String code, String errorMsg) {
                logDebug("querySubs---onFailed---code:" + code + ",errorMsg:" + errorMsg);

                queryStatusMap.clear();

                querySubsInProgress = false;
                queryDone = true;

                if (payRetryListener != null) {
                    payRetryListener.onRetryPay();
                }

                if (queryCallback != null) {
                    runQuerySubsCallback(queryCallback);
                }
            }

            @Override
            public void onSuccess(QuerySubsResponse queryBean) {
                logDebug("querySubs---onSuccess:" + queryBean.toString());

                queryStatusMap.clear();

                // Becomes true if any returned subscription is not expired (isExpired == 0). When
                // none is active, the stored renew count is reset to 0.
                boolean renewing = false;
                List<QuerySubsResponse.Status> statusList = queryBean.getSpList();
                if (statusList.size() > 0) {
                    for (QuerySubsResponse.Status statusInfo : statusList) {
                        if (statusInfo.getPaymentState() == 0) {
                            statusInfo.getSubscriptionId();
                        }
                        // Copies our order number onto the server status by matching its purchase
                        // token against the cached beans for that product, so later subscription
                        // results can report the order id.
                        String productID = statusInfo.getSubscriptionId();
                        List<DBTGoogleBean> cacheBeanList = paySuccessCache.get(productID);
                        if (cacheBeanList != null && cacheBeanList.size() > 0) {
                            for (DBTGoogleBean item : cacheBeanList) {
                                String purchaseToken = statusInfo.getPurchaseToken();
                                if (purchaseToken.equals(item.getGoogleToken())) {
                                    statusInfo.setOrderId(item.getDbtOrderNo());
                                    break;
                                }
                            }
                        }
                        queryStatusMap.put(statusInfo.getSubscriptionId(), statusInfo);
                        if (statusInfo.getIsExpired() == 0) {
                            renewing = true;
                        }
                    }
                }
                if (!renewing) {
                    saveRenewCount(0);
                }
                // Runs before queryDone is set, so callers woken by the replayed callback already
                // see the saved snapshot and any over/renew events have been sent.
                handleSubsEvents();
                querySubsInProgress = false;

                queryDone = true;

                if (payRetryListener != null) {
                    payRetryListener.onRetryPay();
                }

                if (queryCallback != null) {
                    runQuerySubsCallback(queryCallback);
                }
            }
        });
    }

    /**
     * Compares the previous snapshot with the fresh server statuses and sends analytics events. A
     * product that was unexpired before and is now expired or missing sends subscriptions_over. A
     * later expiry string than before sends subscriptions_renew with an incremented count. The
     * fresh statuses then become the stored snapshot.
     */
    private void handleSubsEvents() {
        logDebug("subsEvent");
        long currentTime = System.currentTimeMillis();
        // Throttle: a call within 2000 ms of the last run returns before comparing and before
        // saving the snapshot.
        if ((currentTime - lastSubsEventTime) <= 2000L) {
            return;
        }
        lastSubsEventTime = currentTime;
        logDebug("do---subsEvent");
        loadSubsCache();
        if (localSubsCache != null) {
            if (localSubsCache.size() > 0) {
                Set<Map.Entry<String, QuerySubsResponse.Status>> set = localSubsCache.entrySet();
                for (Map.Entry<String, QuerySubsResponse.Status> entry : set) {
                    String productID = entry.getKey();
                    QuerySubsResponse.Status dataOfService = queryStatusMap.get(productID);
                    QuerySubsResponse.Status dataOfCache = entry.getValue();
                    int localIsExpired = dataOfCache.getIsExpired();
                    if (localIsExpired == 0) {
                        if (dataOfService == null || dataOfService.getIsExpired() == 1) {
                            subsOverEvent(productID);
                        }
                    }

                    if (dataOfService != null) {
                        String localCacheTimeStr = dataOfCache.getExpiryTimeStr();
                        String currentCacheTimeStr = dataOfService.getExpiryTimeStr();
                        // Expiry strings are compared as text. A later time in the same
                        // fixed-width date format sorts higher, giving result > 0.
                        int result = currentCacheTimeStr.compareTo(localCacheTimeStr);
                        logDebug("localCacheTimeStr:" + localCacheTimeStr + ",currentCacheTimeStr:" + currentCacheTimeStr);
                        if (result > 0) {
                            // The renew count is one stored number shared by all products, not a
                            // count per product.
                            int renewCount = loadRenewCount() + 1;
                            saveRenewCount(renewCount);
                            subsRenewEvent(productID, renewCount);
                        }
                    }
                }
            }
        }
        saveSubsCache();
    }

    /**
     * Saves queryStatusMap, the server's current answer, not localSubsCache. The next
     * handleSubsEvents run compares against it.
     */
    private void saveSubsCache() {
        logDebug("putLocalSubsCache");
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        if (queryStatusMap != null) {
            String subsCache = gson.toJson(queryStatusMap);
            SharedStoreHolder.getInstance().putString(UserAppHelper.getApplication(), "google_subs_local_cache", subsCache);
        }
    }

    /**
     * Clears the snapshot, then replaces it with the stored JSON when that is non-empty. Otherwise
     * the snapshot stays empty and no over/renew events can fire.
     */
    private void loadSubsCache() {
        localSubsCache.clear();
        String localStr = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), "google_subs_local_cache", "");
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Type type = new TypeToken<ConcurrentHashMap<String, QuerySubsResponse.Status>>() {
        }.getType();

        if (localStr != null) {
            if (!localStr.equals("")) {
                localSubsCache = gson.fromJson(localStr, type);
            }
        }
    }

    /**
     * Passes a count of 0, so sendPayEvent leaves out the subscriptions_count field.
     */
    private void reportSubsEvent(String eventId, String productId) {
        sendPayEvent(eventId, productId, 0);
    }

    private void saveRenewCount(int renewCount) {
        SharedStoreHolder.getInstance().putInt(UserAppHelper.getApplication(), "google_subs_renew_count", renewCount);
    }

    /**
     * Setting queryDone to false first makes runQuerySubsCallback park the callback instead of
     * running it at once. queryPurchases then starts the onPurchasesUpdated chain, which replays
     * the callback when it finishes.
     */
    private void querySubsAsync(QueryDoneCallback queryCallback) {
        logDebug("querySubsAsync");
        if (queryDone) {
            queryDone = false;
        }
        runQuerySubsCallback(queryCallback);
        googleBillingHelper.queryPurchases();
    }

    /**
     * When the query is done, clears the parked callback and runs onDone on the main thread,
     * posting through the Activity when called from another thread. When it is not done, the
     * callback replaces any callback already parked.
     */
    private void runQuerySubsCallback(final QueryDoneCallback callback) {
        logDebug("doQuerySubsAsync");
        if (queryDone) {
            this.queryCallback = null;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onDone();
            } else {
                logDebug("doQuerySubsAsync---thread:" + Thread.currentThread());
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logDebug("doQuerySubsAsync---thread2:" + Thread.currentThread());
                        callback.onDone();
                    }
                });
            }
        } else {
            this.queryCallback = callback;
        }
    }

    /**
     * Lets dispose hand back the bean after each step so the caller can persist its state.
     */
    private interface CacheBeanCallback {
        void onCacheBean(DBTGoogleBean dbtGoogleBean);
    }

    /**
     * Resumes a bean from its stored state. PAY_SUCCESS calls doServerResult with a runnable that
     * advances to SERVER_SUCCESS, fires the event, sets EVENT_SUCCESS, then consumes (types 2 and
     * 3) or acknowledges (type 1) and saves. SERVER_SUCCESS fires the event and sets
     * EVENT_SUCCESS. EVENT_SUCCESS only consumes or acknowledges. CONSUME only reports the server
     * result again, with no runnable. Beans of any other type are neither processed nor saved.
     */
    private void dispose(final HashMap<String, String> logMap, final DBTGoogleBean cacheBean, final CacheBeanCallback beanCallback) {
        logDebug("dispose---cacheBean:" + cacheBean.toString());
        if (cacheBean.getType() == 2) {
            if (cacheBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code) {
                // The remaining steps sit in the runnable handed to doServerResult, so they follow
                // that call's completion instead of running inline.
                payCallback.doServerResult(true, logMap, new Runnable() {
                    @Override
                    public void run() {
                        logDebug("dispose---doServerResult---run---cacheBean:" + cacheBean.toString());
                        cacheBean.setStateMachine(GoogleMachineEnum.SERVER_SUCCESS.code);
                        payCallback.doEvent(logMap);
                        cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
                        googleBillingHelper.consume(cacheBean.getGoogleToken());
                        beanCallback.onCacheBean(cacheBean);
                    }
                });
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code) {
                payCallback.doEvent(logMap);
                cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code) {
                googleBillingHelper.consume(cacheBean.getGoogleToken());
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                payCallback.doServerResult(true, logMap, null);
            }
            // Saves the bean at its current state right after the branch, before any runnable has
            // run. A crash mid-flow therefore leaves a state that the next purchase query resumes
            // from.
            beanCallback.onCacheBean(cacheBean);
        } else if (cacheBean.getType() == 1) { //非消耗订单
            if (cacheBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code) {
                payCallback.doServerResult(true, logMap, new Runnable() {
                    @Override
                    public void run() {
                        logDebug("dispose---doServerResult---run---cacheBean:" + cacheBean.toString());
                        cacheBean.setStateMachine(GoogleMachineEnum.SERVER_SUCCESS.code);
                        payCallback.doEvent(logMap);
                        cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
                        // Type 1 is acknowledged instead of consumed, so the purchase stays owned.
                        googleBillingHelper.acknowledge(cacheBean.getGoogleToken());
                        beanCallback.onCacheBean(cacheBean);
                    }
                });
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code) {
                payCallback.doEvent(logMap);
                cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code) {
                googleBillingHelper.acknowledge(cacheBean.getGoogleToken());
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                payCallback.doServerResult(true, logMap, null);
            }
            beanCallback.onCacheBean(cacheBean);
        } else if (cacheBean.getType() == 3) {//自动续订
            if (cacheBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code) {
                payCallback.doServerResult(true, logMap, new Runnable() {
                    @Override
                    public void run() {
                        logDebug("dispose---doServerResult---run---cacheBean:" + cacheBean.toString());

                        cacheBean.setStateMachine(GoogleMachineEnum.SERVER_SUCCESS.code);
                        payCallback.doEvent(logMap);
                        cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
                        googleBillingHelper.consume(cacheBean.getGoogleToken());

                        beanCallback.onCacheBean(cacheBean);
                    }
                });
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code) {
                payCallback.doEvent(logMap);
                cacheBean.setStateMachine(GoogleMachineEnum.EVENT_SUCCESS.code);
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code) {
                googleBillingHelper.consume(cacheBean.getGoogleToken());
            } else if (cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                payCallback.doServerResult(true, logMap, null);
            }
            beanCallback.onCacheBean(cacheBean);
        }
    }

    /**
     * Plain Gson is enough here because the map has simple string keys and values.
     */
    private void saveExpiryCache() {
        Gson gson = new Gson();
        if (expiryTimeCache != null) {
            String subsCache = gson.toJson(expiryTimeCache);
            SharedStoreHolder.getInstance().putString(UserAppHelper.getApplication(), "google_expiry_time_cache", subsCache);
        }
    }

    /**
     * Clears and reloads the cache. An empty stored string leaves it empty, so notifySubsResult
     * then treats products without a server record as expired.
     */
    private void loadExpiryCache() {
        expiryTimeCache.clear();
        String localStr = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), "google_expiry_time_cache", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ConcurrentHashMap<String, String>>() {
        }.getType();

        if (!TextUtils.isEmpty(localStr)) {
            expiryTimeCache = gson.fromJson(localStr, type);
        }
    }

    /**
     * Defaults to 0 when nothing has been saved yet.
     */
    private int loadRenewCount() {
        return SharedStoreHolder.getInstance().getInt(UserAppHelper.getApplication(), "google_subs_renew_count", 0);
    }

    /**
     * Hands the product details, either ProductDetails or SkuDetails, to the helper together with
     * our order id.
     */
    private void launchBuyFlow(Activity act, String orderId, Object productDetails, PayCallback callback) {
        googleBillingHelper.buy(act, orderId, productDetails, callback);
    }

    /**
     * Checks for the Play Store package. A missing package gives version code 0 from
     * getVersionCode and so returns false.
     */
    boolean isGooglePlayInstalled(Context context) {
        boolean has;
        int googlePlayVersionCode = getVersionCode(context.getPackageManager(), "com.android.vending");
        if (googlePlayVersionCode > 0) {
            has = true;
        } else {
            has = false;
        }
        logDebug("isHaveGooglePlay---google play versionCode : " + googlePlayVersionCode + ", result : " + has);
        return has;
    }

    /**
     * SDK-type apps take the price from ProductStore. Other apps look it up in
     * PayConstant$PayItem, and an unknown id keeps "0.00". Text that cannot be parsed becomes 0
     * through parseDouble's default.
     */
    public float getProductPrice(String id) {
        String price = "0.00";
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            price = "" + ProductStore.getInstance().getProduct(id).getPrice();
        } else {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(id);
            if (item != null) {
                price = item.price;
            }
        }

        return (float) CommonUtils.parseDouble(price, 0);
    }

    /**
     * Always posts to the UI thread, so it may be called from billing or network callbacks.
     */
    public void showTip(final String tip) {
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().show(tip);
            }
        });
    }

    /**
     * SDK-type apps take the type from ProductStore. Otherwise an unknown id falls back to type 2,
     * which the rest of the class treats as a consumable in-app product.
     */
    public int getProductType(String id) {
        int productType = 2;
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            productType = ProductStore.getInstance().getProduct(id).getType();
        } else {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(id);
            if (item != null) {
                productType = item.type;
            }
        }

        return productType;
    }

    /**
     * Same lookup order as getProductName. An unknown id returns an empty string in the non-SDK
     * path.
     */
    public String getProductDesc(String id) {
        String productDesc = "";
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            productDesc = ProductStore.getInstance().getProduct(id).getProductDesc();
        } else {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(id);
            if (item != null) {
                productDesc = item.des;
            }
        }

        return productDesc;
    }

    /**
     * A NameNotFoundException is caught and the method returns 0, which callers read as not
     * installed.
     */
    private int getVersionCode(PackageManager pm, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Marks the first bean found with this order number that is not already PAY_FAIL, then stops.
     * If no such bean exists, nothing is changed or saved.
     */
    public void markPayFailedByOrder(String orderId) {
        Set<Map.Entry<String, List<DBTGoogleBean>>> set = paySuccessCache.entrySet();
        for (Map.Entry<String, List<DBTGoogleBean>> entry : set) {
            List<DBTGoogleBean> cacheBeanList = entry.getValue();
            if (cacheBeanList != null) {
                for (int i = 0; i < cacheBeanList.size(); i++) {
                    DBTGoogleBean payData = cacheBeanList.get(i);
                    if (orderId.equals(payData.getDbtOrderNo())) {
                        if (payData.getStateMachine() != GoogleMachineEnum.PAY_FAIL.code) {
                            markPayFailed(payData.getProId(), payData.getDbtOrderNo());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Both caches are loaded before connecting, so the first onPurchasesUpdated already sees the
     * stored beans and expiry times.
     */
    public void init(Activity act, String key, PayCallback callback) {
        payCallback = callback;
        activity = act;
        loadPaySpCache();
        loadExpiryCache();
        googleBillingHelper = new GoogleBillingHelper();
        googleBillingHelper.connect(act, key, new BillingListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                logDebug("onPurchasesUpdated paySuccessCache:" + paySuccessCache);
                // Marks a query as running, so getSubscriptionResult keeps polling and
                // runQuerySubsCallback parks callbacks until one of the branches below sets it
                // back to true.
                queryDone = false;

                // Rebuilt on every update, so the missed-payment scan at the end sees only the
                // pending purchases of this query.
                pendingSkuList = new ArrayList<>();

                final List<String> skuList = new ArrayList<>();
                Map<String, List<Purchase>> skuPurchaseMap = new HashMap<>();
                if (purchases != null && !purchases.isEmpty()) {
                    logDebug("purchases.size():" + purchases.size());
                    List<QuerySubsRequest.QueryItem> queryItemList = new ArrayList<>();
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        logDebug("purchase.getPurchaseState---:" + purchase.getPurchaseState());
                        // State 1 is the Play Billing PURCHASED state. Pending or unspecified
                        // purchases are only recorded as pending and get no report.
                        if (purchase.getPurchaseState() != 1) {
                            // Only the first product of each purchase is used, as in the rest of
                            // this method.
                            String sku = purchase.getProducts().get(0);
                            pendingSkuList.add(sku);
                            continue;
                        }

                        String skuId = purchase.getProducts().get(0);
                        logDebug("onPurchasesUpdated sku:" + skuId);
                        skuList.add(skuId);
                        // Groups purchases by product so each product's purchases are processed
                        // together below.
                        List<Purchase> purchaseList = skuPurchaseMap.get(skuId);
                        if (purchaseList == null) {
                            purchaseList = new ArrayList<>();
                        }
                        purchaseList.add(purchase);
                        skuPurchaseMap.put(skuId, purchaseList);
                    }

                    Set<Map.Entry<String, List<Purchase>>> skuPurchaseMapSet = skuPurchaseMap.entrySet();
                    Iterator<Map.Entry<String, List<Purchase>>> iterator = skuPurchaseMapSet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, List<Purchase>> skuPurchaseMapItem = iterator.next();
                        List<Purchase> purchaseList = skuPurchaseMapItem.getValue();
                        for (int j = 0; j < purchaseList.size(); j++) {
                            boolean isVerifyValid = false;
                            Purchase googlePurchase = purchaseList.get(j);
                            String googleProductId = googlePurchase.getProducts().get(0);
                            String platOrderNo = googlePurchase.getOrderId();

                            // 获取originalJson
                            String originalJson = googlePurchase.getOriginalJson();
                            logDebug("originalJson:" + originalJson);
                            //解析 originalJson 中的参数
                            String obfuscatedAccountId = "";
                            String obfuscatedProfileId = "";
                            try {
                                // getBoolean and getString throw JSONException when a key is
                                // missing, which leaves the later fields at their defaults.
                                // Example: JSON with acknowledged true but no account-id field
                                // gives isVerifyValid true and both ids "".
                                JSONObject jsonObject = new JSONObject(originalJson);
                                isVerifyValid = jsonObject.getBoolean("acknowledged");
                                obfuscatedAccountId = jsonObject.getString("obfuscatedAccountId");
                                obfuscatedProfileId = jsonObject.getString("obfuscatedProfileId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The code takes the account-id field as the order sign and the
                            // profile-id field as the dbtOrderNo.
                            String orderSign = obfuscatedAccountId;
                            String dbtOrderNo = obfuscatedProfileId;
                            int isWebToken = 0;
                            // An empty profile id means the purchase brings no order number. The
                            // local database is then searched by platform order number and
                            // product. A found row supplies the order number and sign; otherwise a
                            // new pair is generated and a row inserted. isWebToken is 0 in this
                            // branch and 1 otherwise.
                            if (TextUtils.isEmpty(obfuscatedProfileId)) {
                                isWebToken = 0;
                                //判断本地数据库中是否有该商品,有就查询出来,没有就插入一条新数据
                                PayData queryResult = PaySqliteHelper.getInstance(activity).queryPayData(platOrderNo, googleProductId);
                                if (queryResult == null) {
                                    //非web续订需要生成订单号
                                    dbtOrderNo = OrderUtils.Generator.generateOrderNo();
                                    orderSign = OrderUtils.Generator.sign(dbtOrderNo);
                                    PayData pData = new PayData();
                                    pData.orderNum = dbtOrderNo;
                                    pData.orderSign = OrderUtils.Generator.sign(dbtOrderNo);
                                    pData.pltOrderNum = platOrderNo;
                                    pData.productId = googleProductId;
                                    pData.productDesc = getProductDesc(googleProductId);
                                    pData.productPrice = getProductPrice(googleProductId);

                                    logDebug("pay item pData :" + new Gson().toJson(pData));

                                    PaySqliteHelper.getInstance(activity).insertPayData(pData);
                                } else {
                                    dbtOrderNo = queryResult.orderNum;
                                    orderSign = queryResult.orderSign;
                                }
                            } else {
                                isWebToken = 1;
                            }

                            logDebug("orderSign:" + orderSign + ",OrderNo:" + dbtOrderNo);

                            // Report parameters for doServerResult and doEvent. The currency is
                            // always sent as "USD".
                            HashMap<String, String> param = new HashMap<>();
                            param.put("platOrderNo", platOrderNo);
                            param.put("receipt", googlePurchase.getOriginalJson());
                            param.put("token", googlePurchase.getPurchaseToken());
                            param.put("productId", googleProductId);
                            param.put("currency", "USD");
                            param.put("developerPayload", googlePurchase.getDeveloperPayload());

                            param.put("isAutoRenewing", String.valueOf(googlePurchase.isAutoRenewing()));
                            param.put("isAcknowledged", String.valueOf(googlePurchase.isAcknowledged()));
                            param.put("quantity", String.valueOf(googlePurchase.getQuantity()));

                            if (!TextUtils.isEmpty(dbtOrderNo)) {
                                param.put("dbtOrderNo", dbtOrderNo);
                            }
                            if (!TextUtils.isEmpty(orderSign)) {
                                param.put("orderSign", orderSign);
                            }
                            payreport.PayFlowReporter.onPurchaseFinished(true, dbtOrderNo, "");

                            DBTGoogleBean cacheBean = null;
                            // Reuses the cached bean with the same order number and puts it back
                            // to PAY_SUCCESS, so dispose replays the full chain unless the
                            // acknowledged check below moves it on.
                            if (paySuccessCache.containsKey(googleProductId) && paySuccessCache.get(googleProductId) != null) {
                                List<DBTGoogleBean> cacheBeanList = paySuccessCache.get(googleProductId);
                                logDebug("DBTGoogleBeanList:" + cacheBeanList);
                                if (cacheBeanList != null) {
                                    for (int k = 0; k < cacheBeanList.size(); k++) {
                                        DBTGoogleBean legacyCacheBean = cacheBeanList.get(k);
                                        logDebug("DBTGoogleBean:" + legacyCacheBean);
                                        if (dbtOrderNo.equals(legacyCacheBean.getDbtOrderNo())) {
                                            cacheBean = legacyCacheBean;
                                            cacheBean.setStateMachine(GoogleMachineEnum.PAY_SUCCESS.code);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A purchase that is not cached yet gets a new bean whose name, type
                            // and price come from the product catalog.
                            if (cacheBean == null) {
                                cacheBean = new DBTGoogleBean();
                                cacheBean.setStateMachine(GoogleMachineEnum.PAY_SUCCESS.code);
                                cacheBean.setProductName(getProductName(googleProductId));
                                cacheBean.setType(getProductType(googleProductId));
                                cacheBean.setPrice(getProductPrice(googleProductId));
                            }

                            // purchaseType 1 marks an order number produced or looked up locally.
                            // 0 marks one that came with the purchase.
                            if (isWebToken != 0) {
                                cacheBean.setPurchaseType(0);
                            } else {
                                cacheBean.setPurchaseType(1);
                            }

                            // A purchase that Google already reports as acknowledged jumps to
                            // CONSUME, so dispose only reports the server result again.
                            if (isVerifyValid) {
                                cacheBean.setStateMachine(GoogleMachineEnum.CONSUME.code);
                            }
                            cacheBean.setAcknowledged(isVerifyValid);
                            cacheBean.setDbtOrderNo(dbtOrderNo);
                            cacheBean.setPlatOrderNo(platOrderNo);
                            cacheBean.setProId(googleProductId);
                            cacheBean.setQuantity(googlePurchase.getQuantity());
                            cacheBean.setGoogleToken(googlePurchase.getPurchaseToken());

                            logDebug(" =====cacheBean: " + cacheBean);

                            param.put("purchaseType", "" + cacheBean.getPurchaseType());

                            if (cacheBean.getType() != 0) {
                                param.put("type", "" + cacheBean.getType());
                                param.put("productName", cacheBean.getProductName());
                                param.put("price", "" + cacheBean.getPrice());
                            }
                            // A bean stored with type 0 is given the catalog type here, and that
                            // type is added to the parameters.
                            if (cacheBean.getType() == 0) {
                                int type = getProductType(googleProductId);
                                if (type != 0) {
                                    cacheBean.setType(type);
                                    param.put("type", "" + type);
                                }
                            }
                            // Each step is persisted through saveCacheBean, which also merges the
                            // bean into its product list.
                            dispose(param, cacheBean, new CacheBeanCallback() {
                                @Override
                                public void onCacheBean(DBTGoogleBean dbtGoogleBean) {
                                    saveCacheBean(dbtGoogleBean);
                                }
                            });

                            // Only type-3 (auto-renewing) purchases are sent for server
                            // subscription status.
                            if (cacheBean.getType() == 3) {
                                QuerySubsRequest.QueryItem item = new QuerySubsRequest.QueryItem();
                                item.setSubscriptionId(cacheBean.getProId());
                                item.setPurchaseToken(cacheBean.getGoogleToken());
                                queryItemList.add(item);
                            }
                        }
                    }

                    // Set once every purchase has been processed, which allows startRestore and
                    // restoreProduct to run.
                    restoreQueryDone = true;

                    // With subscription items, querySubs finishes the chain asynchronously.
                    // Without them, the same closing steps run here: statuses are emptied, the
                    // renew count is reset, events are compared and waiters are released.
                    if (!queryItemList.isEmpty()) {
                        logDebug("queryItemList:" + queryItemList.toString());
                        querySubs(queryItemList);
                    } else {
                        queryStatusMap.clear();
                        saveRenewCount(0);
                        handleSubsEvents();
                        queryDone = true;

                        if (payRetryListener != null) {
                            payRetryListener.onRetryPay();
                        }

                        if (queryCallback != null) {
                            runQuerySubsCallback(queryCallback);
                        }
                    }
                } else {
                    // No purchases: queryDone is set without comparing subscription events and
                    // without notifying the retry listener.
                    logDebug("onPurchasesUpdated purchases为空");
                    queryStatusMap.clear();
                    restoreQueryDone = true;

                    queryDone = true;

                    if (queryCallback != null) {
                        runQuerySubsCallback(queryCallback);
                    }
                }

                logDebug("onPurchasesUpdated paySuccessCache:2222222222222222222222222222");
                // Runs for every query result. A bean still at INIT whose product is not pending
                // is treated as a buy that never completed, and failure 40001 is reported for it.
                // This happens only when no query callback is waiting, so subscription polling
                // does not also trigger payment-failure reports.
                if (paySuccessCache.size() > 0) {
                    if (pendingSkuList.size() > 0) {
                        logDebug("pendingSku:" + pendingSkuList.toString());
                    }
                    Set<Map.Entry<String, List<DBTGoogleBean>>> localCache = paySuccessCache.entrySet();
                    for (Map.Entry<String, List<DBTGoogleBean>> cacheItem : localCache) {
                        List<DBTGoogleBean> list = cacheItem.getValue();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                DBTGoogleBean bean = list.get(i);
                                if (bean != null) {
                                    if (bean.getStateMachine() == GoogleMachineEnum.INIT.code) {
                                        if (!pendingSkuList.contains(bean.getProId())) {
                                            logDebug("cacheBean missed:" + bean.toString());
                                            if (payCallback != null) {
                                                if (queryCallback == null) {
                                                    GoogleBillingHelper.reportFailure(
                                                            bean.getDbtOrderNo(),
                                                            40001,
                                                            PayManager.PAY_FAILED_TIPS,
                                                            "last payment failed",
                                                            payCallback
                                                    );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each successful connection triggers a purchase query, which drives
            // onPurchasesUpdated.
            @Override
            public void onBillingReady() {
                googleBillingHelper.queryPurchases();
            }

            // Marks both the query and the restore query as done so pollers and parked callbacks
            // are not left waiting when billing cannot start.
            @Override
            public void onBillingFailed() {
                showTip("please check google play");

                queryDone = true;
                restoreQueryDone = true;

                if (queryCallback != null) {
                    runQuerySubsCallback(queryCallback);
                }
            }

            // Response code 0 is the Play Billing OK code. The first cached bean holding this
            // token moves to CONSUME and is saved, and the return stops the search. A non-zero
            // code is handed to the helper's consume-failure record.
            @Override
            public void onConsumeFinished(String purchaseToken, BillingResult result) {
                logDebug("onConsumeFinished---result.getResponseCode():" + result.getResponseCode());
                if (result.getResponseCode() == 0) {
                    if (paySuccessCache != null) {
                        for (String proId : paySuccessCache.keySet()) {
                            List<DBTGoogleBean> list = paySuccessCache.get(proId);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    DBTGoogleBean legacyCacheBean = list.get(i);
                                    String googleToken = legacyCacheBean.getGoogleToken();
                                    if (purchaseToken.equals(googleToken)) {
                                        legacyCacheBean.setStateMachine(GoogleMachineEnum.CONSUME.code);
                                        saveCacheBean(legacyCacheBean);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (googleBillingHelper != null) {
                        googleBillingHelper.recordConsumeFailure(purchaseToken);
                    }
                }
            }
        });
    }

    /**
     * SDK-type apps read the name from ProductStore. Others use PayConstant$PayItem's title, or an
     * empty string for an unknown id. restoreProduct treats an empty name as an unknown product.
     */
    public String getProductName(String id) {
        String productName = "";
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            productName = ProductStore.getInstance().getProduct(id).getProductName();
        } else {
            PayConstant$PayItem item = PayConstant$PayItem.getItemByPayId(id);
            if (item != null) {
                productName = item.title;
            }
        }

        return productName;
    }

    /**
     * 检查是否已经购买了该商品
     */
    public void checkAlreadyBuy(String proId, int type, PayRetryListener retryListener) {
        logDebug("checkIsAlreadyBuy---proId:" + proId + ",type:" + type);
        payRetryListener = null;
        if (type == 3) {
            retryListener.allowBuy();
            return;
        }
        List<DBTGoogleBean> googleBeanList = paySuccessCache.get(proId);
        if (googleBeanList == null || googleBeanList.size() <= 0) {
            retryListener.allowBuy();
            return;
        }
        DBTGoogleBean dbtGoogleBean = googleBeanList.get(0);
        if (dbtGoogleBean == null) {
            retryListener.allowBuy();
            return;
        }
        dbtGoogleBean.setType(type);
        if (type == 2) {
            if (dbtGoogleBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code
                    || dbtGoogleBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code
                    || dbtGoogleBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code
                    || dbtGoogleBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                retryListener.isAlreadyBuy(dbtGoogleBean);
                return;
            } else {
                retryListener.allowBuy();
                return;
            }
        } else {
            retryListener.allowBuy();
        }
    }

    /**
     * Removes the bean with this order number from the type-2 products and drops the product key
     * when its list becomes empty. Returning right after the removal keeps the for-each loop from
     * continuing over the changed list, which would throw ConcurrentModificationException. Any
     * exception is caught and printed.
     */
    public void clearRefundData(String orderId) {
        logDebug("clearRefundData");
        try {
            if (paySuccessCache != null && paySuccessCache.size() > 0) {
                for (String proId : paySuccessCache.keySet()) {
                    int type = getProductType(proId);
                    if (type == 2) {
                        List<DBTGoogleBean> dbtGoogleBeans = paySuccessCache.get(proId);
                        if (dbtGoogleBeans == null || dbtGoogleBeans.isEmpty()) {
                            continue;
                        }
                        for (DBTGoogleBean bean : dbtGoogleBeans) {
                            if (TextUtils.equals(orderId, bean.getDbtOrderNo())) {
                                dbtGoogleBeans.remove(bean);
                                if (dbtGoogleBeans.isEmpty()) {
                                    paySuccessCache.remove(proId);
                                }
                                savePaySpCache();
                                logDebug("clearRefundData---success ");
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects billing only when init has created the helper.
     */
    public void release() {
        if (googleBillingHelper != null) {
            googleBillingHelper.disconnect();
        }
    }

    /**
     * Returns an empty string for an empty id or for a product whose info has not been loaded yet,
     * since loadProductInfo fills the map asynchronously.
     */
    public String getProductInfo(String skuId) {
        logDebug("getProductInfo---sku:" + skuId);
        if (TextUtils.isEmpty(skuId)) {
            return "";
        }
        ProductInfo productInfo = productInfoMap.get(skuId);
        if (productInfo != null) {
            String result = new Gson().toJson(productInfo);
            logDebug("getProductInfo---result:" + result);
            return result;
        }

        return "";
    }

    /**
     * Falls back to "0" when the package lookup throws. saveCacheBean stores this value on each
     * bean.
     */
    public String getAppVersionName() {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * An empty or null event id sends nothing. subscriptions_count is included only when non-zero,
     * so over events carry just game_name and sku.
     */
    private void sendPayEvent(String eventId, String productId, int subscriptionCount) {
        if (eventId == null || eventId.isEmpty()) {
            return;
        }
        String gameName = statistic.SessionState.getInstance().getGameName();
        PayLogger.logDebug("PayModule-PayManagerGoogle-GooglePayUtil", "payEvent---sku:" + productId + ",gameName:" + gameName + ",subscriptions_count:" + subscriptionCount);
        HashMap<String, Object> map = new HashMap<>();
        if (subscriptionCount != 0) {
            map.put("subscriptions_count", subscriptionCount);
        }
        map.put("game_name", gameName);
        map.put("sku", productId);
        EventReporter.report(eventId, map);
    }

    /**
     * Maps the common ISO 8601 billing periods to display labels, and any other value to the
     * unknown-period label. Callers check for an empty string before calling, because switching on
     * a null string throws.
     */
    public static String getSubsPeriodText(String period) {
        String periodStr;
        switch (period) {
            case "P1W":
                periodStr = "周订阅";
                break;
            case "P1M":
                periodStr = "月订阅";
                break;
            case "P3M":
                periodStr = "季订阅";
                break;
            case "P6M":
                periodStr = "半年订阅";
                break;
            case "P1Y":
                periodStr = "年订阅";
                break;
            default:
                periodStr = "未知订阅周期";
                break;
        }
        return periodStr;
    }

    /**
     * Status codes as used in this class: 0 means no server record, 1 active, 2 expired, 3 a
     * server record still being inserted. Status 3 with a registered callback starts a new query
     * through getSubscriptionResult instead of answering.
     */
    private void notifySubsResult(String productId, String orderId, int status, String expireTime) {
        logDebug("doSubsCallback---productId:" + productId + ",orderId:" + orderId + ",status:" + status + ",expiryTimeStr:" + expireTime);
        if (status == 3) {
            if (subscriptionCallback != null) {
                PayStatisticUtil.getInstance().querySubsRetryEvent(productId, orderId, status, expireTime);
                getSubscriptionResult(productId, subscriptionCallback);
                return;
            }
        }

        // Any non-empty expiry that differs from the cached one is stored and saved, so later
        // status-0 answers can fall back to it.
        if (expireTime != null) {
            if (!TextUtils.isEmpty(expireTime)) {
                if (!expireTime.equals(expiryTimeCache.get(productId))) {
                    expiryTimeCache.put(productId, expireTime);
                    saveExpiryCache();
                }
            }
        }

        // Status 0 is resolved from the cached expiry. With no cache entry it becomes 2. Otherwise
        // the cached string is compared as text with the current time in the same "yyyy-MM-dd
        // HH:mm:ss" format: a later expiry gives status 1 with that time, and an earlier or equal
        // one gives 2.
        if (status == 0) {
            String cacheExpiryTime = expiryTimeCache.get(productId);
            if (TextUtils.isEmpty(cacheExpiryTime)) {
                status = 2;
            } else {
                Date nowDate = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String nowStr = df.format(nowDate);
                if (cacheExpiryTime.compareTo(nowStr) > 0) {
                    status = 1;
                    expireTime = cacheExpiryTime;
                } else {
                    status = 2;
                }
            }
        }

        PayStatisticUtil.getInstance().querySubsCompleteEvent(productId, orderId, status, expireTime);
        if (subscriptionCallback != null) {
            subscriptionCallback.getSubscriptionResultCallBack(productId, orderId, status, expireTime);
        }
    }

    /**
     * Fails at once through notifyPayFailure when init has not run. Otherwise it saves an INIT
     * bean for this order and asks Google for product details of type "inapp", or "subs" for type
     * 3. One of the two detail callbacks below then finishes the job.
     */
    public void buy(final Activity act, final String productId, final String productDesc,
                    final Float price, final String orderId, final int type, final CurrencyCallback callback,
                    final boolean isRetryPay) {
        logDebug("buy");
        if (googleBillingHelper == null) {
            PayLogger.logErrorMessage("支付失败：程序错误helper对象为空，需要找对应研发排查");
            GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "helper is null", payCallback);
            return;
        }

        List<String> subscriptionSkus = new ArrayList<>();
        subscriptionSkus.add(productId);

        String productType = "inapp";

        //订阅流程中轮询处理的逻辑会用到缓存的dbtGoogleBean
        if (type == 3) {
            productType = "subs";
        }

        final DBTGoogleBean cacheBean = new DBTGoogleBean();
        // The bean stays INIT until a purchase comes in, or until the price is filled in below.
        cacheBean.setStateMachine(GoogleMachineEnum.INIT.code);
        cacheBean.setType(type);
        cacheBean.setProId(productId);
        cacheBean.setPrice(price);
        cacheBean.setProductName(productDesc);
        cacheBean.setDbtOrderNo(orderId);
        saveCacheBean(cacheBean);
        googleBillingHelper.queryProductDetails(productType, subscriptionSkus, new paycallback.ProductDetailsCallback() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Response code 0 is the Play Billing OK code. Any other code, or an empty list,
                // is reported as a payment failure with a code text of 23 or 22.
                if (billingResult.getResponseCode() == 0) //查询成功
                {
                    logDebug("根据产品ID查询产品详情成功 onProductDetailsResponse()");
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : productDetailsList) {
                            if (productDetails == null) {
                                PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：查询对应的商品详情为空 queryProductDetailsAsync");
                                GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, code: 21", payCallback);
                                return;
                            }
                            long googlePrice = 0;
                            String currencyCode = "";
                            // One-time products take the price from the one-time offer.
                            // Subscriptions take it from the first pricing phase of the first
                            // offer. Missing offer details leave the price at 0.
                            if ("inapp".equals(productDetails.getProductType())) {
                                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                    googlePrice = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                    currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                }
                            } else if ("subs".equals(productDetails.getProductType())) {
                                if (productDetails.getSubscriptionOfferDetails() != null) {
                                    googlePrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                                    currencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                    String periodStr = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
                                    logDebug("订阅商品ID ： " + productDetails.getProductId() + "," + "订阅周期： " + (TextUtils.isEmpty(periodStr) ? "未知订阅周期" : getSubsPeriodText(periodStr)));
                                }
                            }

                            logDebug("google price : " + googlePrice + ", currencyCode : " + currencyCode);

                            PayData pData = new PayData();
                            pData.orderNum = orderId;
                            pData.pltOrderNum = orderId;
                            pData.productId = productId;
                            pData.productDesc = productDesc;
                            pData.productPrice = price;

                            // Every bean cached for the product is updated, not just the bean for
                            // this order.
                            List<DBTGoogleBean> googleBeanList = paySuccessCache.get(productDetails.getProductId());

                            // Converts micros to units rounded to two decimals. Example: 1234567
                            // micros becomes 1.23, and 990000 becomes 0.99.
                            BigDecimal bigDecimal = new BigDecimal(googlePrice);
                            float priceF = bigDecimal.divide(new BigDecimal("1000000"), 2, RoundingMode.HALF_UP).floatValue();
                            logDebug("priceF:" + priceF);
                            // A price of 0 leaves the cache untouched and keeps the caller's price
                            // in the PayData row.
                            if (priceF != 0 && googleBeanList != null) {
                                logDebug("DBTGoogleBeanList:" + googleBeanList);
                                for (int i = 0; i < googleBeanList.size(); i++) {
                                    DBTGoogleBean dbtGoogleBean = googleBeanList.get(i);
                                    if (dbtGoogleBean != null) {
                                        dbtGoogleBean.setPrice(priceF);
                                        // Outside a retry, beans still at INIT are moved to
                                        // CONSUME.
                                        if (!isRetryPay && dbtGoogleBean.getStateMachine() == GoogleMachineEnum.INIT.code) {
                                            dbtGoogleBean.setStateMachine(GoogleMachineEnum.CONSUME.code);
                                        }
                                        saveCacheBean(dbtGoogleBean);
                                    }
                                }
                                pData.productPrice = priceF;
                            }
                            // The PayData row uses the order id as both the order number and the
                            // platform order number.
                            PaySqliteHelper.getInstance(activity).insertPayData(pData);
                            // The currency is delivered before any purchase flow starts.
                            callback.onGetCurrency(currencyCode);
                            // The billing flow is launched only on this retry path.
                            if (isRetryPay) {
                                launchBuyFlow(act, orderId, productDetails, payCallback);
                            }
                        }
                    } else {
                        PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：queryProductDetailsAsync()根据产品ID查询产品详情成功,返回数据不对");
                        GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, code: 22", payCallback);
                    }
                } else {
                    PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：查询需要购买的商品详情失败，queryProductDetailsAsync() error code : " + billingResult.getResponseCode());
                    GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, error code:23 responseCode:" + billingResult.getResponseCode(), payCallback);
                }
            }

            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0) //查询成功
                {
                    logDebug("根据产品ID查询产品详情成功 querySkuDetailsAsync()");
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {

                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails == null) {
                                PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：查询对应的商品详情为空 querySkuDetailsAsync");
                                GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, code: 21", payCallback);
                                return;
                            }
                            long googlePrice = skuDetails.getPriceAmountMicros();
                            String currencyCode = skuDetails.getPriceCurrencyCode();
                            if (TextUtils.equals("subs", skuDetails.getType())) {
                                String periodStr = skuDetails.getSubscriptionPeriod();
                                logDebug("订阅商品ID ： " + skuDetails.getSku() + "," + "订阅周期： " + (TextUtils.isEmpty(periodStr) ? "未知订阅周期" : getSubsPeriodText(periodStr)));
                            }

                            logDebug("google price:" + googlePrice);
                            logDebug("currencyCode:" + currencyCode);

                            PayData pData = new PayData();
                            pData.orderNum = orderId;
                            pData.pltOrderNum = orderId;
                            pData.productId = productId;
                            pData.productDesc = productDesc;
                            pData.productPrice = price;

                            List<DBTGoogleBean> googleBeanList = paySuccessCache.get(skuDetails.getSku());

                            BigDecimal bigDecimal = new BigDecimal(googlePrice);
                            float priceF = bigDecimal.divide(new BigDecimal("1000000"), 2, RoundingMode.HALF_UP).floatValue();
                            logDebug("priceF:" + priceF);
                            if (priceF != 0 && googleBeanList != null) {
                                logDebug("DBTGoogleBeanList:" + googleBeanList);
                                for (int i = 0; i < googleBeanList.size(); i++) {
                                    DBTGoogleBean dbtGoogleBean = googleBeanList.get(i);
                                    if (dbtGoogleBean != null) {
                                        dbtGoogleBean.setPrice(priceF);
                                        if (!isRetryPay && dbtGoogleBean.getStateMachine() == GoogleMachineEnum.INIT.code) {
                                            dbtGoogleBean.setStateMachine(GoogleMachineEnum.CONSUME.code);
                                        }
                                        saveCacheBean(dbtGoogleBean);
                                    }
                                }
                                pData.productPrice = priceF;
                            }

                            PaySqliteHelper.getInstance(activity).insertPayData(pData);
                            callback.onGetCurrency(currencyCode);
                            if (isRetryPay) {
                                launchBuyFlow(act, orderId, skuDetails, payCallback);
                            }
                        }
                    } else {
                        PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：querySkuDetailsAsync()根据产品ID查询产品详情成功,返回数据不对");
                        GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, code: 22", payCallback);
                    }
                } else {
                    PayLogger.logError("PayModule-PayManagerGoogle-GooglePayUtil", "支付失败：querySkuDetailsAsync()根据产品ID查询产品详情 error response: " + billingResult.getResponseCode());
                    GoogleBillingHelper.notifyPayFailure(orderId, PayManager.PAY_FAILED_TIPS, "query failed, error code:23 responseCode:" + billingResult.getResponseCode(), payCallback);
                }
            }
        });
    }

    /**
     * Sent by handleSubsEvents when an active subscription is found expired or missing.
     */
    public void subsOverEvent(String sku) {
        PayLogger.logDebug("PayModule-PayManagerGoogle-GooglePayUtil", "subscriptionOverEvent---sku:" + sku);
        reportSubsEvent("subscriptions_over", sku);
    }

    /**
     * Sends the shared renew count as subscriptions_count.
     */
    public void subsRenewEvent(String sku, int renewCount) {
        PayLogger.logDebug("PayModule-PayManagerGoogle-GooglePayUtil", "subscriptionRenewEvent---sku:" + sku + ",count:" + renewCount);
        sendPayEvent("subscriptions_renew", sku, renewCount);
    }

    /**
     * Returns true once restoring may proceed, that is, once the first purchase query has finished
     * or billing setup has failed.
     */
    public boolean isNeedRestore() {
        logDebug("isNeedRestore---isQueryRestoreDone:" + restoreQueryDone);
        return restoreQueryDone;
    }

    /**
     * The public entry point queues the product id. Internal retries pass added as true so the id
     * is not queued twice.
     */
    public void getSubscriptionResult(String productId, SubscriptionResultCallback callback) {
        getSubscriptionResult(productId, callback, false);
    }

    /**
     * Replaces any earlier result callback. While queryDone is false it retries every 500 ms
     * through a Handler on the calling thread's looper. Once done, it starts a fresh purchase
     * query, and on completion answers the oldest queued id. Each completed query answers one id.
     * Example: A then B queued gives [B, A], and the first completion answers A.
     */
    public void getSubscriptionResult(final String productId, final SubscriptionResultCallback callback, boolean added) {
        logDebug("getSubscriptionResult---productId:" + productId + ",isQuerySubsDone:" + queryDone);

        this.subscriptionCallback = callback;
        if (!added) {
            pendingSubscriptionSkus.add(0, productId);
        }
        if (!queryDone) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSubscriptionResult(productId, callback, true);
                }
            }, 500);
        } else {
            if (pendingSubscriptionSkus.size() > 0) {
                querySubsAsync(new QueryDoneCallback() {
                    @Override
                    public void onDone() {
                        logDebug("onQuerySubsFinish");
                        if (pendingSubscriptionSkus.size() > 0) {
                            String sku = pendingSubscriptionSkus.remove(pendingSubscriptionSkus.size() - 1);
                            logDebug("onQuerySubsFinish---sku:" + sku);
                            QuerySubsResponse.Status dataOfService = queryStatusMap.get(sku);
                            // No server record gives status 0, which notifySubsResult resolves
                            // from the expiry cache.
                            if (dataOfService == null) {
                                notifySubsResult(sku, "", 0, "");
                                return;
                            }

                            // insertStatus 1 waits 500 ms, then reports status 3, which makes
                            // notifySubsResult query again.
                            if (dataOfService.getInsertStatus() == 1) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifySubsResult(sku, dataOfService.getOrderId(), 3, dataOfService.getExpiryTimeStr());
                                    }
                                }, 500);
                                return;
                            }

                            int status;
                            if (dataOfService.getIsExpired() == 0) {
                                status = 1;
                            } else {
                                status = 2;
                            }
                            notifySubsResult(sku, dataOfService.getOrderId(), status, dataOfService.getExpiryTimeStr());
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns an empty list while the first purchase query is unfinished. Otherwise only type-2
     * products are listed, one item per bean in a state from PAY_SUCCESS through CONSUME. A bean
     * with an empty order number gets a PayData row keyed by its platform order number, unless one
     * already exists. A toast is shown when nothing qualifies.
     */
    public void startRestore(ResultCallback<List<Map<String, String>>> cb) {
        logDebug("startRestore");
        List<Map<String, String>> list = new ArrayList<>();
        if (!restoreQueryDone) {
            cb.result(list);
            return;
        }
        for (String productId : paySuccessCache.keySet()) {
            int type = getProductType(productId);
            String productDesc = getProductDesc(productId);
            float price = getProductPrice(productId);
            if (type == 2) {
                List<DBTGoogleBean> cacheBeanList = paySuccessCache.get(productId);
                if (cacheBeanList != null) {
                    for (int i = 0; i < cacheBeanList.size(); i++) {
                        DBTGoogleBean cacheBean = cacheBeanList.get(i);
                        logDebug("cacheBean:" + cacheBean.toString());
                        if (cacheBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code
                                || cacheBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code
                                || cacheBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code
                                || cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                            //成功才去恢复，没有订单号时保存到数据库
                            String orderNo = cacheBean.getDbtOrderNo();
                            String pltOrderNo = cacheBean.getPlatOrderNo();
                            if (orderNo.isEmpty()) {
                                PayData payData = new PayData();
                                payData.orderNum = pltOrderNo;
                                payData.pltOrderNum = pltOrderNo;
                                payData.productId = productId;
                                payData.productDesc = productDesc;
                                payData.status = 1;
                                payData.serverStatus = 1;
                                payData.productPrice = price;
                                List<PayData> datas = PaySqliteHelper.getInstance(activity).queryByPltOrderNum(pltOrderNo);
                                if (datas.size() == 0) {
                                    PaySqliteHelper.getInstance(activity).insertPayData(payData);
                                }
                            }
                            Map<String, String> item = new HashMap<>();
                            item.put("prodId", productId);
                            //只有消耗了的一次性操作
                            item.put("isAcknowledged", "" + (cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code));
                            list.add(item);
                        }
                    }
                }

            }
        }
        if (list.size() == 0) {
            showTip(PayManager.NO_RESTORABLE_TIPS);
        }
        cb.result(list);
    }

    /**
     * Looks only at the first cached bean for the product. It returns that bean's order number, or
     * the platform order number when the order number is empty. It returns an empty string before
     * the first query, for a product with no name, or when the bean has not reached a success
     * state.
     */
    public String restoreProduct(String productId) {
        logDebug("restoreProduct---productID:" + productId);
        if (!restoreQueryDone) {
            return "";
        }
        String productName = getProductName(productId);
        String desc = getProductDesc(productId);
        float price = getProductPrice(productId);
        if (TextUtils.isEmpty(productName)) {
            return "";
        }
        List<DBTGoogleBean> cacheBeanList = paySuccessCache.get(productId);
        if (cacheBeanList != null && cacheBeanList.size() > 0) {
            DBTGoogleBean cacheBean = cacheBeanList.get(0);
            logDebug("cacheBean:" + cacheBean.toString());
            if (cacheBean.getStateMachine() == GoogleMachineEnum.PAY_SUCCESS.code
                    || cacheBean.getStateMachine() == GoogleMachineEnum.SERVER_SUCCESS.code
                    || cacheBean.getStateMachine() == GoogleMachineEnum.EVENT_SUCCESS.code
                    || cacheBean.getStateMachine() == GoogleMachineEnum.CONSUME.code) {
                //成功才去恢复，没有订单号时保存到数据库
                String orderNo = cacheBean.getDbtOrderNo();
                String pltOrderNo = cacheBean.getPlatOrderNo();
                if (orderNo.isEmpty()) {
                    PayData payData = new PayData();
                    payData.orderNum = pltOrderNo;
                    payData.pltOrderNum = pltOrderNo;
                    payData.productId = productId;
                    payData.productDesc = desc;
                    payData.status = 1;
                    payData.serverStatus = 1;
                    payData.productPrice = price;
                    List<PayData> datas = PaySqliteHelper.getInstance(activity).queryByPltOrderNum(pltOrderNo);
                    if (datas.size() == 0) {
                        PaySqliteHelper.getInstance(activity).insertPayData(payData);
                    }
                    orderNo = pltOrderNo;
                }
                return orderNo;
            }
        }
        return "";
    }

    /**
     * Returns the live map itself. loadPaySpCache replaces this map object.
     */
    public Map<String, List<DBTGoogleBean>> getPaySuccessCache() {
        return paySuccessCache;
    }

    /**
     * Accepts one id or a colon-separated list and skips empty entries. Types 1 and 2 are queried
     * as "inapp" and all other types as "subs", one helper query per non-empty group. Example:
     * "a:b" with a of type 1 and b of type 3 gives inapp [a] and subs [b]. Results reach
     * productInfoMap asynchronously.
     */
    public void loadProductInfo(String skuIds) {
        logDebug("loadProductInfo---skus:" + skuIds);
        if (TextUtils.isEmpty(skuIds)) {
            return;
        }
        String[] skus;
        if (!skuIds.contains(":")) {
            skus = new String[1];
            skus[0] = skuIds;
        } else {
            skus = skuIds.split(":");
        }

        if (googleBillingHelper == null) {
            logDebug("查询产品的信息错误");
            return;
        }

        List<String> inAppList = new ArrayList<>();
        List<String> subsList = new ArrayList<>();
        for (String sku : skus) {
            if (TextUtils.isEmpty(sku)) {
                logDebug("loadProductInfo---skus contain empty sku ");
                continue;
            }
            int type = getProductType(sku);
            if (type == 1 || type == 2) {
                inAppList.add(sku);
            } else {
                subsList.add(sku);
            }
        }

        Map<String, List<String>> listMap = new HashMap<>();
        listMap.put("inapp", inAppList);
        listMap.put("subs", subsList);

        Set<Map.Entry<String, List<String>>> listMapSet = listMap.entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = listMapSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> item = iterator.next();
            final String productType = item.getKey();
            List<String> skuList = item.getValue();
            if (skuList.isEmpty()) {
                logDebug("loadProductInfo --- " + productType + ", list is empty");
                continue;
            }

            googleBillingHelper.queryProductInfo(productType, skuList, new ProductQueryHelper.InfoCallback() {
                @Override
                public void onProductInfo(List<ProductInfo> list) {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    for (ProductInfo productInfo : list) {
                        productInfoMap.put(productInfo.getSku(), productInfo);
                    }
                }
            });
        }
    }
}
