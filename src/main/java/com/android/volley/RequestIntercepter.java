package com.android.volley;

/**
 * In-house addition beside the Volley library: hooks that watch the framework's network requests.
 */
public interface RequestIntercepter {

    boolean isRequestOnIntercept(String url, String tag);

    void networkOnStart(String url, String tag, String params);

    void networkOnSuccess(String url, String tag, int statusCode, String response);

    void networkOnFail(String url, String tag, String params, int retryCount, String exception);

    void networkOnTimeoutFail(String url, String tag, String params, int errorCode, String errorMsg);

    void networkOnCodeFail(String url, String tag, String response, String params, int retryCount, String exception);

    boolean isNetworkReachable();
}
