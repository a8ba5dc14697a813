package http;

import com.common.common.givengift.net.NetCallback;

import java.lang.reflect.Type;
import java.util.Map;

import network.RequestSender;

/**
 * Server requests by full URL; they go the one HTTP path of {@link RequestSender}.
 */
public class NetworkClient {

    /**
     * @param method a Volley {@code Request.Method} (1 is POST)
     */
    public static <T> void request(Map params, String url, int method, Type responseType, NetCallback<T> callback) {
        // params goes as the JSON body, whatever the method.
        RequestSender.send(method, url, params, responseType, callback);
    }
}
