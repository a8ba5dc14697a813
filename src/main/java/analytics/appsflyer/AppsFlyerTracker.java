/*
 * Wraps the AppsFlyer SDK in one lazily created tracker. initSdk stores the application and the
 * delay flag and runs initAppsFlyer once; that sets the host, device identifiers and debug
 * logging, then either applies consent and the customer user id or tells the SDK to wait for the
 * id, and starts the SDK. The start callback, on success or error, reports an af_callback event
 * and begins polling for the AppsFlyer ID on the main thread. In delayed mode eventsReady stays
 * false until triggerDelayedInit or onPlayTimeChecked ends the delay. Until then revenue and level
 * reports are dropped and the next-day report is marked pending, then replayed.
 */
package analytics.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.ConfigHelper;
import com.common.common.ConstantsReader;
import com.common.common.UserApp;
import com.common.common.act.v2.ActivityDelegate;
import com.common.common.utils.ActiveDayCounter;
import com.common.common.utils.ChannelHelper;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DensityUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EventReporter;
import com.common.common.utils.LogHelper;
import com.common.common.utils.RegionUtils;
import com.common.common.utils.SharedStoreHolder;
import com.common.common.utils.UserIdentity;
import privacy.ConsentManager;
import statistic.StatisticHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerTracker {
    /**
     * Shared instance, null until the first getInstance call.
     */
    private static AppsFlyerTracker instance = null;
    private static final Object lock = new Object();
    private final int maxRetry = 10;
    private final int baseRetryCount = 0;
    /**
     * Starts equal to maxRetry, which scheduleIdRetry reads as the first attempt; each attempt
     * decrements it and polling stops once it reaches baseRetryCount.
     */
    private int retryCount = maxRetry;
    /**
     * Filled from preferences or from the SDK by getOrFetchAppsFlyerId.
     */
    protected String appsFlyerId = null;
    /**
     * Set by initAppsFlyer; initSdk checks it so the SDK is set up at most once.
     */
    protected boolean initialized = false;
    /**
     * Derived key, computed on the first decryptString call and reused afterwards.
     */
    private String cachedKey = null;
    private final String encryptionKey = "YOUR_ENCRYPTION_KEY";
    private final String encryptionIv = "0000000000000000";
    private boolean delayDone = false;
    /**
     * When true, the SDK waits for the customer user id and eventsReady stays false until
     * delayDone is set.
     */
    private boolean delayReport = false;

    private Application application = null;
    /**
     * Gates reportRevenue, reportTimeLevel, reportNextDayStart and the play-time tt_register
     * reports.
     */
    private boolean eventsReady = false;
    /**
     * Set when a next-day report arrives before eventsReady, so reportNextDayIfReady can replay
     * it.
     */
    private boolean pendingNextDay = false;
    /**
     * Null until isEventReportEnabled first reads the online config; the value is then kept.
     */
    Boolean reportEventEnabled = null;
    /**
     * Main-looper handler, so the ID retry runnables run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void initAppsFlyer(Application application) {
        logInfo("开始AF性能事件【performance_AF_INIT_TIME】时间统计");
        // The dev key comes from the ads constants, with the decrypted built-in value as the
        // default; it is used again if the constant is empty, and decryptString yields "" on
        // failure.
        String devKey = ConstantsReader.getAdsStringConstant("APPSFLYER_ID", decryptString("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5"));
        if (TextUtils.isEmpty(devKey)) {
            devKey = decryptString("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
        }
        // A non-empty af_route_host online value replaces the SDK host; otherwise the SDK default
        // stays.
        String hostName = CommonUtils.toStringOrDefault(ConfigHelper.getOnlineConfigParams("af_route_host"), "");
        if (!TextUtils.isEmpty(hostName)) {
            LogHelper.d("COM-AppsFlyerProvider", "New af route host make effects!");
            AppsFlyerLib.getInstance().setHost("", hostName);
        } else {
            LogHelper.d("COM-AppsFlyerProvider", "Default af route host make effects!");
        }
        AppsFlyerLib.getInstance().init(devKey, null, application);
        setDeviceIdentifiers();
        if (UserApp.isDebugVersion() || LogHelper.isDebug()) {
            logInfo("AppsFlyer设置debug模式");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // In delayed mode consent and the customer id are supplied later by triggerDelayedInit or
        // onPlayTimeChecked.
        if (this.delayReport) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        } else {
            setConsentData();
            // The customer user id joins the device id and the user id with "|".
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId() + "|" + UserIdentity.getInstance().getUserId());
            logError("AppsFlyer init success");
        }
        TtRegisterReporter.reportInitComplete(UserApp.curApp());
        this.initialized = true;
        startAppsFlyer();
    }

    /**
     * Acts only in foreign regions. With TCF enabled the SDK collects TCF data itself and no
     * consent object is set; otherwise EEA users get GDPR consent from the two stored choices and
     * others get non-GDPR consent.
     */
    private void setConsentData() {
        if (!RegionUtils.isForeign()) {
            logMessage("local is not in foreign,return !");
            return;
        }
        AppsFlyerConsent consent = null;
        if (ConsentManager.isTcfEnabled()) {
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } else {
            if (ConsentManager.isInEea()) {
                boolean hasConsentForDataUsage = ConsentManager.hasConsentForDataUsage(UserApp.curApp());
                boolean hasConsentForAdsPersonalization = ConsentManager.hasConsentForAdsPersonalization(UserApp.curApp());
                logMessage("In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
                consent = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
            } else {
                logMessage("Not in eea hasConsentForDataUsage ");
                consent = AppsFlyerConsent.forNonGDPRUser();
            }
            AppsFlyerLib.getInstance().setConsentData(consent);
        }
    }

    private void startAppsFlyer() {
        // Prefer the current activity's context, falling back to the application
        ContextWrapper curAct = ActivityDelegate.getInstance().getActivity();
        // The start context falls back to the application stored by initSdk.
        ContextWrapper startContext = curAct == null ? this.application : curAct;
        AppsFlyerLib.getInstance().start(startContext, null, new AppsFlyerRequestListener() {

            @Override
            public void onSuccess() {
                AppsFlyerTracker.this.reportCallback("track_init", "success", null, null, null);
                // Both outcomes begin ID polling, so the ID is looked up even after a failed
                // start.
                AppsFlyerTracker.this.scheduleIdRetry();
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                AppsFlyerTracker.this.reportCallback("track_init", "fail", null, errorCode + "", errorDesc);
                AppsFlyerTracker.this.scheduleIdRetry();
            }
        });
        // Set right after start is called, not in the callback, so events can be sent before the
        // start result arrives.
        this.eventsReady = !this.delayReport;
    }

    private void scheduleIdRetry() {
        // Example: retryCount 10 runs at once and drops to 9; while the ID stays empty, each later
        // attempt waits 30 s, giving at most 10 fetches over about 270 s.
        long delay = this.retryCount == this.maxRetry ? 0L : 30000L;
        this.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppsFlyerTracker.logMessage("getAppsFlyerIdRetry CURR_RETRY_COUNT " + AppsFlyerTracker.this.retryCount);
                AppsFlyerTracker.this.getOrFetchAppsFlyerId();
                AppsFlyerTracker.this.retryCount--;
                // Stops when an ID is found or the count reaches baseRetryCount (0).
                if (!TextUtils.isEmpty(AppsFlyerTracker.this.appsFlyerId) || AppsFlyerTracker.this.retryCount <= AppsFlyerTracker.this.baseRetryCount) {
                    return;
                }
                AppsFlyerTracker.this.scheduleIdRetry();
            }
        }, delay);
    }

    /**
     * Prefers the stored APPSFLY_ID; if it is empty, asks the SDK and stores the result, so an
     * empty result is asked for again on the next call.
     */
    private String getOrFetchAppsFlyerId() {
        String storedAppsFlyerId = getPrefs().getString(this.application, "APPSFLY_ID", "");
        this.appsFlyerId = storedAppsFlyerId;
        if (TextUtils.isEmpty(storedAppsFlyerId)) {
            this.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            getPrefs().putString(this.application, "APPSFLY_ID", this.appsFlyerId);
            logMessage("af_id:" + this.appsFlyerId);
        }
        return this.appsFlyerId;
    }

    private SharedStoreHolder getPrefs() {
        return SharedStoreHolder.getInstance();
    }

    protected void initSdk(Application ctx, boolean delay) {
        // A later call returns here, so its delay flag and application are ignored.
        if (this.initialized) {
            logMessage("已经初始化AF直接返回");
            return;
        }
        this.delayReport = delay;
        this.application = ctx;
        logInfo("AppsFlyer init begin ,是否延时:" + delay);
        initAppsFlyer(ctx);
    }

    protected void onPlayTimeChecked(Long timeMin, int gameTime) {
        logInfo("AF获取用户时长：" + timeMin);
        // Fires only when this step crosses the threshold: the previous total (timeMin - gameTime)
        // is below 600 and the new total is at least 600, e.g. 620 with gameTime 30 gives 590 then
        // 620.
        if (600 > (timeMin.longValue() - gameTime) && 600 <= timeMin.longValue() && this.eventsReady) {
            logInfo("游戏时长到10分钟尝试上报tt_register事件");
            TtRegisterReporter.report10MinPlay(UserApp.curApp());
        }
        // Same crossing test at 2400, which the log treats as 40 minutes.
        if (2400 > (timeMin.longValue() - gameTime) && 2400 <= timeMin.longValue() && this.eventsReady) {
            logInfo("游戏时长到40分钟尝试上报tt_register事件");
            TtRegisterReporter.report40MinPlay(UserApp.curApp());
        }
        // The delay ends here only outside foreign regions, where setConsentData has nothing to
        // set; events become ready and a pending next-day report is sent, as in triggerDelayedInit.
        if (this.delayReport && !this.delayDone) {
            // shouldEndDelay reads the stored liveTime, not timeMin.
            this.delayDone = shouldEndDelay();
            if (this.delayDone) {
                logInfo("延时上报结束");
                // Supplies the id the SDK was told to wait for and logs a session.
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUserDeviceId(false) + "|" + UserIdentity.getInstance().getUserId(), this.application);
                logError("AppsFlyer init success");
                this.eventsReady = true;
                reportNextDayIfReady();
            }
        }
    }

    public void triggerDelayedInit() {
        logMessage("调用主动触发延时");
        // Acts only once and only in delayed mode; unlike the play-time path it also applies
        // consent before the id is set.
        if (this.delayReport && !this.delayDone) {
            setConsentData();
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUserDeviceId(false) + "|" + UserIdentity.getInstance().getUserId(), this.application);
            this.eventsReady = true;
            this.delayDone = true;
            logMessage("主动触发延时结束....");
            logError("AppsFlyer init success");
            reportNextDayIfReady();
            return;
        }
        logMessage("主动触发延时结束失败...delayReport.>" + this.delayReport + "<....isDelayDone>" + this.delayDone);
    }

    public void logEventWithMap(Context ctx, final String eventName, Map<String, Object> params) {
        // A null context drops the event with only a log line.
        if (ctx == null) {
            logMessage("AF事件上报,ctx为空");
            return;
        }
        // Sent whatever eventsReady is; the callbacks report af_callback only when
        // isEventReportEnabled is true.
        AppsFlyerLib.getInstance().logEvent(ctx, eventName, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (AppsFlyerTracker.this.isEventReportEnabled()) {
                    AppsFlyerTracker.this.reportCallback("send_event", "success", eventName, null, null);
                }
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                if (AppsFlyerTracker.this.isEventReportEnabled()) {
                    AppsFlyerTracker.this.reportCallback("send_event", "fail", eventName, errorCode + "", errorDesc);
                }
            }
        });
        logMessage("AF事件上报：" + eventName + (params != null ? ",param" + params.toString() : ""));
    }

    private boolean isEventReportEnabled() {
        if (this.reportEventEnabled == null) {
            // A report_af_event_state value that parses to non-zero enables callback reports; the
            // default 0 disables them, and later config changes are not read.
            this.reportEventEnabled = Boolean.valueOf(CommonUtils.parseInt(ConfigHelper.getOnlineConfigParams("report_af_event_state"), 0) != 0);
        }
        return this.reportEventEnabled.booleanValue();
    }

    protected void reportRevenue(Context ctx, Float revenue, String contentType, String contentId, String currency) {
        float proportion;
        if (!this.eventsReady) {
            logMessage("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }
        // -1 marks an absent online value; the code then tries the ads constant and otherwise uses
        // 0.7, which is also kept when the constant fails to parse.
        proportion = CommonUtils.parseFloat(ConfigHelper.getOnlineConfigParams("revenue_proportion"), -1.0f);
        if (proportion == -1.0f) {
            String constantValue = ConstantsReader.getAdsStringConstant("revenue_proportion", null);
            proportion = 0.7f;
            if (constantValue != null) {
                try {
                    proportion = Float.parseFloat(constantValue);
                } catch (NumberFormatException e) {
                }
            }
        }
        Map<String, Object> valueMap = new HashMap<>();
        // Example: revenue 2.0 with proportion 0.7 reports af_revenue 1.4.
        valueMap.put("af_revenue", Float.valueOf(revenue.floatValue() * proportion));
        valueMap.put("af_content_type", contentType);
        valueMap.put("af_content_id", contentId);
        valueMap.put("af_currency", currency);
        logEventWithMap(ctx, "in_app_purchase", valueMap);
        logInfo("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + revenue + "," + proportion + "," + currency + ";");
    }

    protected void reportTimeLevel(int gameTime) {
        if (!this.eventsReady) {
            logMessage("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }
        Context ctx = UserApp.curApp();
        Map<String, Object> valueMap = new HashMap<>();
        // The play-time value doubles as the AppsFlyer level, e.g. gameTime 5 sends af_level 5 and
        // the event time_level_5.
        valueMap.put("af_level", Integer.valueOf(gameTime));
        logEventWithMap(ctx, "af_level_achieved", valueMap);
        String eventName = "time_level_" + gameTime;
        logEventWithUpFlag(ctx, eventName);
        StatisticHelper.logEvent(eventName, new Bundle());
        logMessage("上报给AF服务器时长事件级：" + gameTime);
    }

    /**
     * Before events are ready the request is remembered and replayed when the delay ends. Each
     * day index is reported at most once, tracked by a stored common_N_day flag.
     */
    protected void reportNextDayStart(Context ctx) {
        if (!this.eventsReady) {
            this.pendingNextDay = true;
            logMessage("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }
        this.pendingNextDay = false;
        int index = ActiveDayCounter.getInstance().getDayIndex(ctx);
        // Example: day index 2 gives the stored flag key "common_2_day".
        String eventName = String.format(Locale.ENGLISH, "common_%d_day", Integer.valueOf(index));
        String isStart = getPrefs().getString(this.application, eventName, String.valueOf(false));
        if (CommonUtils.parseBoolean(isStart)) {
            logInfo(String.format(Locale.ENGLISH, "%d日留存已经上报", Integer.valueOf(index)));
            return;
        }
        // Only days 1 to 7 send day_N_start and write the flag; other days log each time they are
        // reached.
        if (index >= 1 && index <= 7) {
            String eventName2 = String.format(Locale.ENGLISH, "day_%d_start", Integer.valueOf(index));
            logEventWithUpFlag(ctx, eventName2);
            StatisticHelper.logEvent(eventName2, new Bundle());
            // Days 2 and 3 also offer their stage to the tt_register reporter.
            if (index == 2) {
                TtRegisterReporter.reportDay2Retention(UserApp.curApp());
            } else if (index == 3) {
                TtRegisterReporter.reportDay3Retention(UserApp.curApp());
            }
            getPrefs().putString(this.application, eventName, String.valueOf(true));
            return;
        }
        logInfo(String.format(Locale.ENGLISH, "第%d天打开，不用上报", Integer.valueOf(index)));
    }

    /**
     * Sends the event with the single parameter up = 1.
     */
    public void logEventWithUpFlag(Context ctx, String evtName) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("up", 1);
        logEventWithMap(ctx, evtName, paramsMap);
    }

    protected void setDeviceIdentifiers() {
        String referrer = ChannelHelper.getInstance().getChannel();
        // For a non-null channel without "google", the SDK's own IMEI and Android ID collection is
        // turned off and the app's values are passed instead; a null channel leaves the SDK
        // defaults.
        if (referrer != null && !referrer.contains("google")) {
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getImei());
            AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
            // OAID collection is enabled only above Android P (API 28).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }
        }
    }

    public void updateUninstallToken(String token) {
        logInfo("updateServerUninstallToken：" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(UserApp.curApp(), token);
    }

    /**
     * Replays a next-day report that arrived before events were ready.
     */
    private void reportNextDayIfReady() {
        if (this.pendingNextDay) {
            reportNextDayStart(UserApp.curApp());
        }
    }

    /**
     * Builds the af_callback event; empty fields are left out and a non-numeric error code is
     * dropped.
     */
    private void reportCallback(String action, String result, String eventName, String errCode, String errorDetail) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("type", action);
        if (!TextUtils.isEmpty(result)) {
            parameters.put("status", result);
        }
        if (!TextUtils.isEmpty(eventName)) {
            parameters.put("name", eventName);
        }
        if (!TextUtils.isEmpty(errCode)) {
            try {
                parameters.put("errotype", Integer.parseInt(errCode));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(errorDetail)) {
            // Messages over 200 characters are cut; e.g. a 250-character message keeps its first
            // 198.
            if (errorDetail.length() > 200) {
                errorDetail = errorDetail.substring(0, 198);
            }
            parameters.put("error_msg", errorDetail);
        }
        EventReporter.reportEvent("af_callback", parameters, 1);
    }

    /**
     * Foreign regions always return false, so there only triggerDelayedInit ends the delay.
     * Elsewhere the stored liveTime in seconds must reach 240, e.g. "250" ends it and the default
     * "0" does not.
     */
    protected boolean shouldEndDelay() {
        if (RegionUtils.isForeign()) {
            return false;
        }
        String gameDuration = getPrefs().getString(this.application, "liveTime", "0");
        boolean result = Integer.valueOf(gameDuration).intValue() >= 240;
        logMessage("延时时长（秒）：240,用户游戏时长（秒）：" + gameDuration + "是否延时结束:" + result);
        return result;
    }

    public String decryptString(String encryptedData) {
        try {
            if (TextUtils.isEmpty(this.cachedKey)) {
                this.cachedKey = CryptoUtils.generateKey(this.encryptionKey, this.encryptionIv, null);
            }
            // The input is decoded by DensityUtil.decode and then decrypted with the cached key
            // and the IV; any exception gives "".
            return new String(CryptoUtils.decrypt(DensityUtil.decode(encryptedData), this.cachedKey, this.encryptionIv));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    protected static void logMessage(String msg) {
        logInfo(msg);
    }

    protected static void logInfo(String msg) {
        LogHelper.d("COM-AppsFlyerProvider", msg);
    }

    protected static void logError(String msg) {
        LogHelper.e("COM-AppsFlyerProvider", msg);
    }

    /**
     * Creates the tracker on the first call and returns the same one afterwards.
     */
    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            synchronized (lock.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerTracker();
                }
            }
        }
        return instance;
    }
}
