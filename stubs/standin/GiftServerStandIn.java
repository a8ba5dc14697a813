/*
 * Stand-in for the maker's gift server (https://api.example:8609/PayServer/givenGift/...), served
 * by ServerStandIn. It keeps the gifts given to each user (the deviceId of the requests), answers
 * qryGivenGift with the ones not yet reported sent, and marks those named in
 * upSendGivenGiftResult as sent. Every request it gets is kept, path and body, oldest first.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftServerStandIn implements HttpHandler {
    public static final String HOST = "api.example";
    private static final String QUERY = "/PayServer/givenGift/qryGivenGift";
    private static final String SENT = "/PayServer/givenGift/upSendGivenGiftResult";

    /** Requests received, each as {path, body}. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Gift> gifts = new ArrayList<>();
    private final Gson gson = new Gson();
    private int lastId;

    /** Gives the user (device id) num of the product; returns the gift's order number. */
    public synchronized String give(String deviceId, String prodId, int num) {
        Gift gift = new Gift("GG" + (++lastId), deviceId, prodId, num);
        gifts.add(gift);
        return gift.id;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = ServerStandIn.body(exchange);
        requests.add(new String[]{path, body});
        if (!"POST".equals(exchange.getRequestMethod()) || !(QUERY.equals(path) || SENT.equals(path))) {
            ServerStandIn.answer(exchange, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
            return;
        }
        String answer;
        try {
            JsonObject request = gson.fromJson(body, JsonObject.class);
            String deviceId = request.get("deviceId").getAsString();
            answer = QUERY.equals(path) ? query(deviceId) : markSent(deviceId, request.getAsJsonArray("upSendGiftResList"));
        } catch (JsonParseException | NullPointerException | IllegalStateException | ClassCastException e) {
            ServerStandIn.answer(exchange, 400, "{\"code\":\"400\",\"msg\":\"bad request\"}");
            return;
        }
        ServerStandIn.answer(exchange, 200, answer);
    }

    private String query(String deviceId) {
        JsonArray list = new JsonArray();
        for (Gift gift : gifts) {
            if (gift.deviceId.equals(deviceId) && !gift.sent) {
                JsonObject item = new JsonObject();
                item.addProperty("id", gift.id);
                item.addProperty("prodId", gift.prodId);
                item.addProperty("prodNum", gift.prodNum);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("giftList", list);
        JsonObject out = ok();
        out.add("data", data);
        return out.toString();
    }

    private String markSent(String deviceId, JsonArray sentList) {
        for (JsonElement entry : sentList) {
            String id = entry.getAsJsonObject().get("id").getAsString();
            for (Gift gift : gifts) {
                if (gift.id.equals(id) && gift.deviceId.equals(deviceId)) {
                    gift.sent = true;
                }
            }
        }
        return ok().toString();
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("code", "0");
        out.addProperty("msg", "success");
        return out;
    }

    private static final class Gift {
        final String id;
        final String deviceId;
        final String prodId;
        final int prodNum;
        boolean sent;

        Gift(String id, String deviceId, String prodId, int prodNum) {
            this.id = id;
            this.deviceId = deviceId;
            this.prodId = prodId;
            this.prodNum = prodNum;
        }
    }
}
