package network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * The framework's one HTTP path to its servers: the request object goes as a JSON body (Gson)
 * through the process's Volley queue, and the answer's JSON is read into the response type. Volley
 * answers on the main thread.
 */
public class RequestSender {
    private static final String TAG = "COM-RequestSender";
    private static final Gson GSON = new Gson();

    public static <T> void post(Object requestBody, String baseUrl, String path, Type responseType, ResponseCallback<T> callback) {
        // The two parts are joined as given, so one of them must carry the slash.
        send(Request.Method.POST, baseUrl + path, requestBody, responseType, callback);
    }

    /**
     * An HTTP error, no answer, or an answer that is not JSON of the response type goes to
     * onFailed; every other answer to onSuccess.
     */
    public static <T> void send(int method, String url, Object requestBody, Type responseType, ResponseCallback<T> callback) {
        String body = GSON.toJson(requestBody);
        LogUtils.log(TAG, "send " + url + " " + body);
        GsonRequest<T> request = new GsonRequest<>(method, url, body, responseType, callback);
        // A server's answer (gifts, subscription state) changes between calls: never from the cache.
        request.setShouldCache(false);
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(request);
    }

    private static final class GsonRequest<T> extends JsonRequest<T> {
        private final Type responseType;

        GsonRequest(int method, String url, String body, Type responseType, final ResponseCallback<T> callback) {
            super(method, url, body, new Response.Listener<T>() {
                @Override
                public void onResponse(T result) {
                    // Runs on the main thread.
                    callback.onSuccess(result);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // "-1" stands for no HTTP answer at all, such as a timeout or no connection.
                    String code = error.networkResponse == null ? "-1" : String.valueOf(error.networkResponse.statusCode);
                    LogUtils.log(TAG, "failed " + url + " code:" + code + " " + error);
                    callback.onFailed(code, String.valueOf(error));
                }
            });
            this.responseType = responseType;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on Volley's worker thread. The charset comes from Content-Type, else
                // PROTOCOL_CHARSET.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                T result = GSON.fromJson(json, responseType);
                // An empty body reads as null, so it goes to onFailed; onSuccess never gets null.
                if (result == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonParseException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
