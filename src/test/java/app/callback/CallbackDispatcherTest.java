package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.common.game.GameActivity;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {
    @Before
    public void launchToTheGame() {
        // Launch messages are cleared, so each test reads its own message at index 0.
        AppLauncher.launch();
        UnityPlayer.messages.clear();
    }

    @Test
    public void payFailedReachesTheGameWithoutTheCancelCode() throws Exception {
        // A -1 code marks a cancel: the game gets the order and message without an errorCode key.
        CallbackDispatcher.getInstance().payFailed("A1", -1, "cancel");
        String[] message = UnityPlayer.messages.get(0);
        // Every callback goes to the game's callback object.
        assertEquals(GameActivity.CALLBACK_OBJECT, message[0]);
        assertEquals("payFailedCallback", message[1]);
        JSONObject params = new JSONObject(message[2]);
        assertEquals("A1", params.getString("orderId"));
        assertEquals("cancel", params.getString("msg"));
        assertFalse(params.has("errorCode"));
    }

    @Test
    public void videoPlayedWithItsTimeReachesTheGameAsSuccess() throws Exception {
        // The video counts as success, and its time passes through unchanged as actionTime.
        CallbackDispatcher.getInstance().notifyVideoPlayedAt(5, 1234L);
        JSONObject params = new JSONObject(UnityPlayer.messages.get(0)[2]);
        assertEquals("afterVideo", UnityPlayer.messages.get(0)[1]);
        assertEquals(1, params.getInt("result"));
        assertEquals(1234L, params.getLong("actionTime"));
    }

    @Test
    public void givenGiftsArriveAsAListCallback() throws Exception {
        Map<String, String> gift = new HashMap<>();
        gift.put("prodId", "gems_100");
        List<Map<String, String>> list = new ArrayList<>();
        list.add(gift);
        // A list goes out as a JSON array, one object per gift map.
        CallbackDispatcher.getInstance().getQryGivenGift(list);
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("getQryGivenGiftCallback", message[1]);
        assertEquals("gems_100", new JSONArray(message[2]).getJSONObject(0).getString("prodId"));
    }
}
