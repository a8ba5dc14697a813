package onlineconfig;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedStoreHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online parameters: what the config fetch left in prefs, one JSON object of name to value.
 */
public class OnlineConfig {
    static final String PREFS_KEY = "online_config_params";

    /**
     * @return the parameter as text, "" when absent
     */
    public static String getConfigParam(String name) {
        // optString turns a stored number into text, so a kept 1 reads as "1".
        return params().optString(name, "");
    }

    public static ConfigState getConfigState() {
        // Enabled only when the kept object has at least one parameter; "{}" or unreadable prefs
        // read as disabled.
        return new ConfigState(params().length() > 0);
    }

    private static JSONObject params() {
        try {
            // Read again on every call, so a newer fetch shows up without a restart; "{}" before
            // any fetch.
            String kept = SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), PREFS_KEY, "{}");
            return new JSONObject(kept);
        } catch (JSONException e) {
            LogUtils.logError("COM-OnlineConfig", "kept online params are not a JSON object");
            return new JSONObject();
        }
    }

    public static final class ConfigState {
        private final boolean enabled;

        ConfigState(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * @return true when online parameters are loaded
         */
        public boolean isEnabled() {
            return enabled;
        }
    }
}
