/*
 * Holds the device's Google advertising ID. initGaid first seeds the in-memory value from the
 * shared store, then fetches a fresh ID from Play services, caches it when it changed and passes
 * it to EventUploader. getGAID hands out the in-memory value only while ConfigFlags allows it.
 */
package analytics.appsflyer;

import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedStoreHolder;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import config.ConfigFlags;
import statistic.EventUploader;

public class GaidProviderImpl implements GaidProvider {
    private String gaid;
    private String tag = "GaidProviderImp";

    /**
     * Returns null for an empty key; otherwise reads the store under the "IDS_INFO_FETCHED_"
     * prefix, e.g. key "gaid" reads "IDS_INFO_FETCHED_gaid".
     */
    public static String getCachedGaid(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return SharedStoreHolder.getInstance().getString(UserAppHelper.getContext(), "IDS_INFO_FETCHED_" + key, (String) null);
    }

    public void cacheGaid(String key, String id) {
        if (id != null && !TextUtils.isEmpty(key)) {
            String prefKey = "IDS_INFO_FETCHED_" + key;
            String stored = SharedStoreHolder.getInstance().getString(UserAppHelper.getContext(), prefKey, (String) null);
            // Writes only when nothing is stored or the value differs: stored "abc" and fetched
            // "abc" skips both updates, while fetched "xyz" replaces the field and the stored
            // value.
            if (TextUtils.isEmpty(stored) || !stored.equals(id)) {
                LogUtils.logMessage("满足" + key + "存储条件");
                this.gaid = id;
                SharedStoreHolder.getInstance().putString(UserAppHelper.getContext(), prefKey, id);
            }
        }
    }

    @Override
    public String getGAID() {
        if (ConfigFlags.isAllowed()) {
            return this.gaid;
        }
        return null;
    }

    @Override
    public void initGaid() {
        // Seeding from the cache first lets getGAID return the last known ID even if the fetch
        // below throws.
        this.gaid = getCachedGaid("gaid");
        try {
            UserAppHelper.log(this.tag, "开始获取GAID");
            long currentTimeMillis = System.currentTimeMillis();
            // getAdvertisingIdInfo blocks on Play services, so initGaid must not run on the main
            // thread.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(UserAppHelper.getContext());
            String id = advertisingIdInfo.getId();
            cacheGaid("gaid", id);
            EventUploader.updateId("gaid", id);
            LogUtils.log(this.tag, "获取GAID完成，GAID:" + advertisingIdInfo.getId() + ", limitAdTrackingEnabled:" + advertisingIdInfo.isLimitAdTrackingEnabled() + ",耗时:" + (System.currentTimeMillis() - currentTimeMillis));
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            UserAppHelper.log(this.tag, "获取GAID异常");
        }
    }
}
