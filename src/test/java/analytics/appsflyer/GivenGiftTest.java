package analytics.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.callback.CallbackDispatcher;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;
import com.common.route.Router;
import com.common.route.givengift.GivenGiftProvider;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.GiftServerStandIn;
import standin.ServerStandIn;

/** The game asks for its gifts through the route provider; the list comes back through CallbackDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class GivenGiftTest {
    /**
     * Name the game's gift lists arrive under, found in message[1].
     */
    private static final String CALLBACK = "getQryGivenGiftCallback";
    private final GiftServerStandIn server = new GiftServerStandIn();
    private GivenGiftProvider provider;
    private String user;

    @Before
    public void launchToTheGame() throws Exception {
        AppLauncher.launch();
        UnityPlayer.messages.clear();
        ServerStandIn.serve(GiftServerStandIn.HOST, server);
        provider = Router.getProvider(GivenGiftProvider.class);
        // Gifts are given to this device's id, so only they come back.
        user = UserAppHelper.getDeviceId(false);
    }

    @After
    public void cleanUp() throws Exception {
        ServerStandIn.shutdown();
        newProcess();
    }

    /** The provider is kept for the process; forget its answered query as a new process would. */
    private void newProcess() throws Exception {
        // Reflection because queried has no setter; left true, the next query in the process would
        // get an empty list without a request.
        Field queried = GivenGiftProviderImpl.class.getDeclaredField("queried");
        queried.setAccessible(true);
        queried.set(provider, false);
    }

    /** The online config as a fetch leaves it. */
    private static void onlineConfig(String json) {
        // Same key as OnlineConfig.PREFS_KEY.
        SharedStoreHolder.getInstance().putString(UserAppHelper.getApplication(), "online_config_params", json);
    }

    private void askAsTheGame() {
        provider.getQryGivenGift(CallbackDispatcher.getInstance()::getQryGivenGift);
    }

    /** Runs the main looper (where Volley answers) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10 s limit; the assertion fails the test instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs what Volley posted to the main looper; the sleep leaves time for its
            // network threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the next gift list the game receives and takes it off the messages. */
    private static JSONArray giftsReceived() throws Exception {
        await(() -> count() > 0);
        // Same lock as count().
        synchronized (UnityPlayer.class) {
            for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                String[] message = UnityPlayer.messages.get(i);
                if (CALLBACK.equals(message[1])) {
                    // Removed so the next giftsReceived waits for a new list.
                    UnityPlayer.messages.remove(i);
                    return new JSONArray(message[2]);
                }
            }
        }
        throw new AssertionError();
    }

    private static int count() {
        synchronized (UnityPlayer.class) {
            int n = 0;
            for (String[] message : UnityPlayer.messages) {
                n += CALLBACK.equals(message[1]) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void giftsHeldForThisUserReachTheGameAndSentOnesAreNotReturnedAgain() throws Exception {
        onlineConfig("{\"given_gift\":1}");
        // give returns the order number the game receives as orderNo.
        String gems = server.give(user, "gems_100", 3);
        String sword = server.give(user, "sword", 1);
        String shield = server.give(user, "shield", 1);
        // Another device's gift must not show: 3 lists entries, not 4.
        server.give("another_device", "coins", 5);

        askAsTheGame();
        JSONArray gifts = giftsReceived();
        assertEquals(3, gifts.length());
        JSONObject first = gifts.getJSONObject(0);
        assertEquals(gems, first.getString("orderNo"));
        assertEquals("gems_100", first.getString("prodId"));
        // Quantity arrives as text, "3".
        assertEquals("3", first.getString("quantity"));

        // Two orders reported as sent, separated by a comma.
        provider.upSendGivenGiftResult(gems + "," + sword);
        // Two requests: the query and the report.
        await(() -> server.requests.size() == 2);
        // Needed, or the second query in this process would go unanswered.
        newProcess();
        askAsTheGame();
        gifts = giftsReceived();
        assertEquals(1, gifts.length());
        assertEquals(shield, gifts.getJSONObject(0).getString("orderNo"));
    }

    @Test
    public void noRequestWhenTheSwitchIsNotOneOrNoOrderIsReported() throws Exception {
        server.give(user, "gems_100", 3);
        // A missing switch, 0 and a non-number all count as off; each gives an empty list and
        // sends no request.
        for (String config : new String[]{"{}", "{\"given_gift\":0}", "{\"given_gift\":\"on\"}"}) {
            onlineConfig(config);
            askAsTheGame();
            assertEquals(0, giftsReceived().length());
        }
        // An empty order list sends nothing.
        provider.upSendGivenGiftResult("");

        // A request that goes, answered after any sent before it.
        onlineConfig("{\"given_gift\":\"1\"}");
        askAsTheGame();
        assertEquals(1, giftsReceived().length());
        // Only the last query reached the server; the switched-off queries and the empty report
        // sent none.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedQueryMayBeRepeatedButAnsweredOneNotInTheSameProcess() throws Exception {
        onlineConfig("{\"given_gift\":1}");
        server.give(user, "gems_100", 3);
        // With the server stopped the query fails, and the game still gets an empty list.
        ServerStandIn.stop();
        askAsTheGame();
        assertEquals(0, giftsReceived().length());

        ServerStandIn.start();
        askAsTheGame();
        // A failed query leaves the provider free to ask again.
        assertEquals(1, giftsReceived().length());
        askAsTheGame();
        // Once answered, a repeat in the same process gives an empty list without a request.
        assertEquals(0, giftsReceived().length());
        assertEquals(1, server.requests.size());
    }
}
