/*
 * Reads remote configuration strings by name, either from the online config source or from
 * ThirdPartyConfig. Exceptions are printed as stack traces and replaced by an empty result.
 * getConfigValueByPlatform picks the source from a code and logs what it got.
 * getConfigValueIfVersionMatches returns a value only when the configured app version equals the
 * installed version name.
 */
package remote.config;

import statistic.ThirdPartyConfig;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.AppInfoUtils;
import com.common.common.utils.LogUtils;

public class RemoteConfigHelper {

    public static String getConfigValue(String itemName) {
        // Stays null if getConfigParam returns null without throwing; only an exception turns the
        // result into the empty string.
        String configDataString = null;
        try {
            configDataString = onlineconfig.OnlineConfig.getConfigParam(itemName);
        } catch (Exception ex) {
            ex.printStackTrace();
            configDataString = "";
        }
        return configDataString;
    }

    public static String getConfigValueByPlatform(String itemName, int platformCode) {
        String configDataString = "";
        try {
            // Any code other than 0 or 1 leaves the empty string, and that empty result is still
            // logged.
            if (platformCode == 0) {
                configDataString = getConfigValue(itemName);
            } else if (platformCode == 1) {
                // Platform 1 is the third-party remote config.
                configDataString = getTpConfigValue(itemName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtils.debug("COM-RemoteConfigHelper", "获取在线参数platform:" + platformCode + ", " + itemName + ":" + configDataString);
        return configDataString;
    }

    public static String getConfigValueIfVersionMatches(Context context, String itemName) {
        String configDataString = "";
        try {
            String m_config_version = onlineconfig.OnlineConfig.getConfigParam("c_appVer");
            String cur_version = AppInfoUtils.getInstance().getVersionName(context);
            // Needs an exact string match. For example, a config version of "1.2" with "1.2"
            // installed returns the item, while a missing version or an installed "1.3" returns
            // the empty string.
            if (!TextUtils.isEmpty(m_config_version) && !TextUtils.isEmpty(cur_version) && cur_version.equals(m_config_version)) {
                configDataString = onlineconfig.OnlineConfig.getConfigParam(itemName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configDataString;
    }

    public static boolean isRemoteConfigEnabled() {
        // This call is not wrapped in try/catch, so an exception from the config state reaches the
        // caller.
        return onlineconfig.OnlineConfig.getConfigState().isEnabled();
    }

    /**
     * Behaves exactly like getConfigValue, including its null and empty-string results.
     */
    public static String getConfig(String key) {
        return getConfigValue(key);
    }

    public static String getTpConfigValue(String itemName) {
        try {
            return ThirdPartyConfig.getParam(itemName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
