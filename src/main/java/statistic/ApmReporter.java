package statistic;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * App performance events: kept and handed on with the own-server events (EventUploader).
 */
public class ApmReporter {

    /**
     * @param params may be null when the event has no properties
     */
    public static void report(String eventId, Map<String, Object> params) {
        // A null map is sent as "{}", so upload always gets a JSON object to parse.
        EventUploader.upload(eventId, new Gson().toJson(params == null ? new HashMap<String, Object>() : params));
    }
}
