/*
 * Sends announcement analytics through EventReporter: request success and show carry no
 * parameters, while close carries a type, where 1 gives "stop_service" and any other value gives
 * "common".
 */
package app.announce;

import com.common.common.utils.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementReporter {
    public static void reportRequestSuccess() {
        EventReporter.report("announcement_request_success", new HashMap());
    }

    public static void reportShow() {
        EventReporter.report("announcement_show", new HashMap());
    }

    public static void reportClose(int type) {
        Map<String, Object> params = new HashMap<>();
        if (type == 1) {
            params.put("type", "stop_service");
        } else {
            params.put("type", "common");
        }
        EventReporter.report("announcement_close", params);
    }
}
