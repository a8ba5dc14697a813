package track;

import com.common.common.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs a record of each network request while enabled (off by default). Requests are intercepted
 * only for the tags in getInterceptTags(), a list callers may add to.
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();
    /**
     * volatile so a change from setEnabled on any thread is seen by record.
     */
    private volatile boolean enabled = false;
    private final List<String> interceptTags = new ArrayList<>();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        LogHelper.d("COM-NetworkMonitor", "enabled:" + enabled);
    }

    public List<String> getInterceptTags() {
        // The live list, not a copy, and an ArrayList with no lock of its own.
        return interceptTags;
    }

    public void onStart(String url, String params, String tag) {
        // The line is built even while disabled; the enabled check is in record.
        record("start tag:" + tag + " url:" + url + " params:" + params);
    }

    public void onSuccess(String url, String response, String tag, int statusCode) {
        record("success tag:" + tag + " url:" + url + " code:" + statusCode + " response:" + response);
    }

    public void onFail(String url, String exception, String tag, String params, int retryCount) {
        record("fail tag:" + tag + " url:" + url + " params:" + params + " retry:" + retryCount + " exception:" + exception);
    }

    /**
     * A timeout has no tag to log.
     */
    public void onTimeoutFail(String url, String errorMsg, String params, int errorCode) {
        record("timeout url:" + url + " params:" + params + " code:" + errorCode + " error:" + errorMsg);
    }

    public void onCodeFail(String url, String exception, String tag, String response, String params, int retryCount) {
        record("code fail tag:" + tag + " url:" + url + " params:" + params + " retry:" + retryCount + " response:" + response + " exception:" + exception);
    }

    /**
     * synchronized so the enabled check and the log line happen together per record.
     */
    private synchronized void record(String line) {
        if (!enabled) {
            return;
        }
        LogHelper.d("COM-NetworkMonitor", line);
    }
}
