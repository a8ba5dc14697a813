package gift;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The gifts last received from the gift server that the game has not yet reported as given out,
 * kept in the framework's settings: each {orderNo, prodId, quantity}.
 */
public class GivenGiftStore {
    private static final String KEY = "given_gift_list";
    private static final Gson GSON = new Gson();

    /** Keeps the list in place of the one kept before. */
    public static synchronized void saveGiftList(List<Map<String, String>> gifts) {
        SharedStoreHolder.getInstance().putString(context(), KEY, GSON.toJson(gifts));
    }

    /** Drops the gifts whose order numbers are in orderNos (comma-separated). */
    public static synchronized void onGiftSent(String orderNos) {
        // "a,b" splits into "a" and "b". Parts are not trimmed, so "a, b" leaves " b", which
        // matches no order number.
        List<String> sent = Arrays.asList(orderNos.split(","));
        // Nothing kept yet reads as "[]", an empty list. Lock is held through the read and the
        // save, and saveGiftList's lock is reentrant.
        List<Map<String, String>> gifts = GSON.fromJson(SharedStoreHolder.getInstance().getString(context(), KEY, "[]"),
                new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType());
        Iterator<Map<String, String>> it = gifts.iterator();
        while (it.hasNext()) {
            if (sent.contains(it.next().get("orderNo"))) {
                it.remove();
            }
        }
        saveGiftList(gifts);
    }

    private static Context context() {
        return UserAppHelper.getApplication();
    }
}
