package com.common.ad;

import static magic.wizard.roguelike.games.AppLauncher.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;
import com.common.pay.ResultCallback;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.PayServerStandIn;
import standin.PlayBillingStandIn;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /** In the game's product table (type 1). */
    private static final String GROWTH_FUND = "magic.wizard.roguelike.games.newgrowthfund11";
    private static final String LIMIT_CHALLENGE = "magic.wizard.roguelike.games.limitchallenge1";
    /** Sold by the store but not in the game's table, so the table's type for it is 2. */
    private static final String BONUS_PACK = "magic.wizard.roguelike.games.bonuspack";
    /**
     * A subscription with a one-month period (P1M); the other products are one-time.
     */
    private static final String MONTH_CARD = "magic.wizard.roguelike.games.allmonthcard";
    private final PayServerStandIn payServer = new PayServerStandIn();

    @Before
    public void launchToTheGame() throws Exception {
        // Prices are in micros: 4990000 is 4.99 USD, which getProductInfo shows as "USD 4.99".
        PlayBillingStandIn.listProduct(GROWTH_FUND, 4990000L, "USD", "Growth fund");
        PlayBillingStandIn.listProduct(LIMIT_CHALLENGE, 1990000L, "USD", "Limit challenge");
        PlayBillingStandIn.listProduct(BONUS_PACK, 990000L, "USD", "Bonus pack");
        PlayBillingStandIn.listSubscription(MONTH_CARD, 9990000L, "USD", "Month card", "P1M");
        // Served before the launch so the game's pay-server calls are answered from the start.
        ServerStandIn.serve(PayServerStandIn.HOST, payServer);
        AppLauncher.launch();
        // Launch callbacks are dropped so each test sees only its own.
        UnityPlayer.messages.clear();
    }

    @After
    public void cleanUp() {
        ServerStandIn.shutdown();
        PlayBillingStandIn.reset();
        UnityPlayer.messages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the store and the server (Volley) answer, until the game got the callback. */
    private static JSONObject await(String callback) throws Exception {
        // Bounded by 10 s of wall time. Each pass runs 100 ms of app time and sleeps 10 ms so that
        // Volley's own threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (received(callback).isEmpty()) {
            assertTrue("timed out waiting for " + callback, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return received(callback).get(0);
    }

    private static JSONArray receivedList(String callback) throws Exception {
        // Searched from the newest message, so the list last sent under this callback is read.
        // Index 1 holds the callback name and index 2 its JSON text; null if it was never sent.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (callback.equals(UnityPlayer.messages.get(i)[1])) {
                return new JSONArray(UnityPlayer.messages.get(i)[2]);
            }
        }
        return null;
    }

    /** The stored cache entries of a product, as GooglePayManager saved them. */
    private static JSONArray cached(String productId) throws Exception {
        // The cache is one JSON object keyed by product id, with an array of order entries per
        // product. With nothing stored, "{}" makes this return null.
        String cache = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), "google_pay_cache", "{}");
        return new JSONObject(cache).optJSONArray(productId);
    }

    private static String newOrder() throws Exception {
        List<JSONObject> orders = received("startNewOrderCallback");
        // The newest order, i.e. that of the last pay call.
        return orders.get(orders.size() - 1).getString("orderId");
    }

    @Test
    public void unpaidBuyOfAListedProductEndsInPayFailedAndLeavesTheOrderFailed() throws Exception {
        // Without payNextPurchase, the store answers the buy as cancelled by the user.
        PayManager.getInstance().pay(GROWTH_FUND, 1);
        idle();

        String orderId = newOrder();
        JSONObject failed = received("payFailedCallback").get(0);
        assertEquals(orderId, failed.getString("orderId"));
        assertEquals("user canceled", failed.getString("msg"));
        assertTrue(received("platSucceedCallback").isEmpty());
        JSONObject bean = cached(GROWTH_FUND).getJSONObject(0);
        assertEquals(orderId, bean.getString("dbtOrderNo"));
        assertEquals(GoogleMachineEnum.PAY_FAIL.code, bean.getInt("stateMachine"));

        // The next purchase query (the game starting again) does not report the order again.
        UnityPlayer.messages.clear();
        AppLauncher.launch();
        assertTrue(received("payFailedCallback").isEmpty());
    }

    @Test
    public void paidBuyEndsInPlatSucceedAndIsAcknowledgedOrConsumedByItsType() throws Exception {
        // Each payNextPurchase pays only the next buy, so it is called again before the second
        // one.
        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay(GROWTH_FUND, 1);
        idle();
        String keptOrder = newOrder();
        JSONObject kept = received("platSucceedCallback").get(0);
        assertEquals(keptOrder, kept.getString("orderId"));
        String keptToken = new JSONObject(kept.getString("json")).getString("token");

        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay(LIMIT_CHALLENGE, 2);
        idle();
        String usedOrder = newOrder();
        JSONObject used = received("platSucceedCallback").get(1);
        assertEquals(usedOrder, used.getString("orderId"));
        String usedToken = new JSONObject(used.getString("json")).getString("token");

        assertTrue(received("payFailedCallback").isEmpty());
        // Type 1 is acknowledged and stays owned. Type 2 is consumed, leaves the owned list, and
        // its cache entry ends at CONSUME.
        assertTrue(PlayBillingStandIn.findOwned(keptToken).getBoolean("acknowledged"));
        assertNull(PlayBillingStandIn.findOwned(usedToken));
        assertEquals(GoogleMachineEnum.CONSUME.code, cached(LIMIT_CHALLENGE).getJSONObject(0).getInt("stateMachine"));
    }

    @Test
    public void olderPlayStoreWithoutProductDetailsBuysThroughSkuDetails() throws Exception {
        // Relaunched after the switch so billing starts again without product details.
        PlayBillingStandIn.setProductDetailsSupported(false);
        AppLauncher.launch();
        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay(GROWTH_FUND, 1);
        idle();

        assertEquals(newOrder(), received("platSucceedCallback").get(0).getString("orderId"));
    }

    @Test
    public void unknownProductIdIsRefused() throws Exception {
        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay("magic.wizard.roguelike.games.nosuchitem", 1);
        idle();

        JSONObject failed = received("payFailedCallback").get(0);
        assertEquals(newOrder(), failed.getString("orderId"));
        assertEquals("query failed, code: 22", failed.getString("msg"));
        assertTrue(received("platSucceedCallback").isEmpty());
    }

    @Test
    public void restorableProductIsRestoredAfterAReloadAndIsNoLongerOnceItsRefundIsCleared() throws Exception {
        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay(BONUS_PACK, 2);
        idle();
        String orderId = newOrder();

        // The game starts again: the purchase cache is read back from storage.
        AppLauncher.launch();
        PayManager.getInstance().restore();
        JSONObject restored = receivedList("startRestoreStaticCallback").getJSONObject(0);
        assertEquals(BONUS_PACK, restored.getString("prodId"));
        assertEquals("true", restored.getString("isAcknowledged"));

        // The second buy is refused before the looper runs, and the message names the first order.
        PayManager.getInstance().pay(BONUS_PACK, 2);
        assertEquals("already bought, order:" + orderId, received("payFailedCallback").get(0).getString("msg"));

        // Clearing the refund reports the product and order and takes the product off the restore
        // list, which then comes back empty.
        PayManager.getInstance().clearRefundData(orderId);
        JSONObject refunded = receivedList("getRefundProductCallback").getJSONObject(0);
        assertEquals(BONUS_PACK, refunded.getString("prodId"));
        assertEquals(orderId, refunded.getString("orderId"));
        PayManager.getInstance().restore();
        idle();
        assertEquals(0, receivedList("startRestoreStaticCallback").length());
    }

    @Test
    public void productInfoComesFromTheStore() throws Exception {
        PayManager.getInstance().loadProductInfo(GROWTH_FUND + ":" + BONUS_PACK);
        // Empty until the store answers; product ids are joined with ":".
        assertEquals("", PayManager.getInstance().getProductInfo(GROWTH_FUND));
        idle();

        JSONObject info = new JSONObject(PayManager.getInstance().getProductInfo(GROWTH_FUND));
        assertEquals("USD 4.99", info.getString("price"));
        assertEquals(4990000L, info.getLong("priceAmountMicros"));
        assertEquals("Growth fund", info.getString("title"));
        assertEquals("Bonus pack", new JSONObject(PayManager.getInstance().getProductInfo(BONUS_PACK)).getString("title"));
    }

    @Test
    public void subscriptionStatusComesFromThePayServerAlsoWithAFailedOrderCached() throws Exception {
        // A cancelled first try leaves an order without a purchase token in the cache.
        PayManager.getInstance().pay(MONTH_CARD, 3);
        idle();
        assertEquals(1, received("payFailedCallback").size());
        PlayBillingStandIn.payNextPurchase();
        PayManager.getInstance().pay(MONTH_CARD, 3);
        // Awaited rather than idled, because this path goes through Volley's threads in real time.
        String token = new JSONObject(await("platSucceedCallback").getString("json")).getString("token");
        Date expiry = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        payServer.hold(MONTH_CARD, token, expiry);

        PayManager.getInstance().getSubscriptionResult(MONTH_CARD);
        JSONObject result = await("getSubscriptionResultCallBack");
        assertEquals(MONTH_CARD, result.getString("pProductID"));
        assertEquals(1, result.getInt("iStatue"));
        assertEquals(PayServerStandIn.format(expiry), result.getString("expiresDate"));
        // The status request carries the paid order's token, not the empty token of the cancelled
        // try.
        assertTrue(payServer.requests.get(0)[1].contains(token));
    }

    @Test
    public void rebuyOfAPaidTypeTwoProductNeverDropsItBelowPaySuccess() {
        // GooglePayManager is driven directly with a plain activity. doServerResult runs onDone at
        // once, as though the server accepted every order.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePayManager gpm = new GooglePayManager();
        final List<String> failed = new ArrayList<>();
        gpm.init(activity, "", new PayCallback() {
            @Override
            public void doServerResult(boolean success, HashMap<String, String> params, Runnable onDone) {
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void doEvent(HashMap<String, String> params) {
            }

            @Override
            public void onPayFailed(String orderId, int errorCode, String tips, String msg) {
                failed.add(orderId);
            }
        });
        // Lets the billing connection set up before buying.
        idle();
        CurrencyCallback currency = new CurrencyCallback() {
            @Override
            public void onGetCurrency(String currencyCode) {
            }
        };
        // Only order-1 is paid; order-2 is a rebuy of the same type 2 product and fails.
        PlayBillingStandIn.payNextPurchase();
        gpm.buy(activity, BONUS_PACK, "", 0f, "order-1", 2, currency, true);
        idle();
        gpm.buy(activity, BONUS_PACK, "", 0f, "order-2", 2, currency, true);
        idle();

        assertEquals("order-2", failed.get(0));
        List<DBTGoogleBean> beans = gpm.getPaySuccessCache().get(BONUS_PACK);
        assertEquals(1, beans.size());
        // The single cached entry keeps CONSUME. The failed rebuy neither adds an entry nor lowers
        // its state, and the product stays restorable.
        assertEquals(GoogleMachineEnum.CONSUME.code, beans.get(0).getStateMachine());
        final List<Map<String, String>> restorable = new ArrayList<>();
        gpm.startRestore(new ResultCallback<List<Map<String, String>>>() {
            @Override
            public void result(List<Map<String, String>> list) {
                restorable.addAll(list);
            }
        });
        assertEquals(BONUS_PACK, restorable.get(0).get("prodId"));
        gpm.release();
    }
}
