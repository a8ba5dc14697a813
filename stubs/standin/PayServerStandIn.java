/*
 * Stand-in for the maker's pay server (https://pay-server.example:8609/PayServer/publish/...),
 * served by ServerStandIn beside the gift server. It holds the subscriptions it knows of (as Google
 * would tell the server: product, purchase token, expiry time) and answers querySubStatus.do with
 * the status of each asked subscription that it holds: expired or not by its own clock. Asked
 * subscriptions it does not hold are left out of the answer. Every request it gets is kept, path
 * and body, oldest first.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayServerStandIn implements HttpHandler {
    public static final String HOST = "pay-server.example";
    private static final String QUERY_SUBS = "/PayServer/publish/querySubStatus.do";
    /** Expiry times are written and compared in this form. */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Requests received, each as {path, body}. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /** Held subscriptions by purchase token: {subscriptionId, expiryTimeStr}. */
    private final Map<String, String[]> subscriptions = new HashMap<>();
    private final Gson gson = new Gson();

    /** The server learns of a subscription: its product, purchase token and expiry time. */
    public synchronized void hold(String subscriptionId, String purchaseToken, Date expiry) {
        subscriptions.put(purchaseToken, new String[]{subscriptionId, format(expiry)});
    }

    public static String format(Date time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(time);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = ServerStandIn.body(exchange);
        requests.add(new String[]{path, body});
        if (!"POST".equals(exchange.getRequestMethod()) || !QUERY_SUBS.equals(path)) {
            ServerStandIn.answer(exchange, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
            return;
        }
        String answer;
        try {
            answer = querySubs(gson.fromJson(body, JsonObject.class).getAsJsonArray("spList"));
        } catch (JsonParseException | NullPointerException | IllegalStateException | ClassCastException e) {
            ServerStandIn.answer(exchange, 400, "{\"code\":\"400\",\"msg\":\"bad request\"}");
            return;
        }
        ServerStandIn.answer(exchange, 200, answer);
    }

    private String querySubs(JsonArray asked) {
        String now = format(new Date());
        JsonArray list = new JsonArray();
        for (JsonElement entry : asked) {
            JsonObject item = entry.getAsJsonObject();
            String token = item.get("purchaseToken").getAsString();
            String[] held = subscriptions.get(token);
            if (held == null || !held[0].equals(item.get("subscriptionId").getAsString())) {
                continue;
            }
            JsonObject status = new JsonObject();
            status.addProperty("subscriptionId", held[0]);
            status.addProperty("purchaseToken", token);
            status.addProperty("paymentState", 1);
            status.addProperty("isExpired", held[1].compareTo(now) > 0 ? 0 : 1);
            status.addProperty("expiryTimeStr", held[1]);
            status.addProperty("insertStatus", 0);
            list.add(status);
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", "0");
        out.addProperty("msg", "success");
        out.add("spList", list);
        return out.toString();
    }
}
