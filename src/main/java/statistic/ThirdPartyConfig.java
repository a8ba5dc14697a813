package statistic;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The third-party remote config: the parameters its last fetch left in prefs, as one JSON object.
 */
public class ThirdPartyConfig {
    static final String PREFS_KEY = "tp_config_params";

    /**
     * @return the parameter as text, "" when absent
     * @throws JSONException when the kept parameters are not a JSON object
     */
    public static String getParam(String name) throws JSONException {
        String kept = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), PREFS_KEY, "{}");
        // Unlike OnlineConfig, unreadable stored parameters throw to the caller instead of reading
        // as empty.
        return new JSONObject(kept).optString(name, "");
    }
}
