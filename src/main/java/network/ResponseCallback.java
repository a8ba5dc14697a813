package network;

/**
 * Answer to a request sent through {@link RequestSender}, delivered on the main thread.
 */
public interface ResponseCallback<T> {

    /**
     * The answer of a request that succeeded, delivered on the main thread like onFailed.
     */
    void onSuccess(T result);

    /**
     * @param code the HTTP status, or "-1" when no answer came (no connection, timeout)
     */
    void onFailed(String code, String errorMsg);
}
