/*
 * Answers the logcat view requests only by logging the method name under the "COM-LogcatProvider"
 * tag; no view is shown or hidden.
 */
package analytics.appsflyer;

import com.common.common.utils.LogUtils;
import com.common.route.logcat.LogcatProvider;

public class LogcatProviderImpl implements LogcatProvider {
    private void log(String msg) {
        LogUtils.log("COM-LogcatProvider", msg);
    }

    @Override
    public void hideLogcatView() {
        log("hideLogcatView");
    }

    @Override
    public void showLogcatView() {
        log("showLogcatView");
    }
}
