/*
 * Central static facade for the app. A lazily created singleton holds the Application and a
 * Context, while many static methods forward to utility singletons for config storage, device
 * info, logging and events. init(Application) must run first, because getApplication and the
 * SharedStoreHolder helpers read the application it stores. init also sets up the managers,
 * request encryption, and a Volley interceptor that routes request events to NetworkMonitor.
 * Launch tasks are tracked in a name-to-flag map: registerTask seeds it, onTaskCompleted marks
 * entries done, and isAllTasksDone checks them. exitApp clears data, reports close events, marks
 * the app as exiting and kills the package's processes.
 */
package com.common.common;

import startup.StartupHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.AppInfoManager;
import com.common.common.utils.AppKeyManager;
import com.common.common.utils.AppInfoStore;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedStoreHolder;
import com.common.common.utils.DeviceIdHelper;
import com.common.common.utils.AppLifecycleUtils;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.EventRecorder;
import com.common.common.utils.InfoHelper;
import com.common.common.utils.ExecutorProvider;
import com.common.common.utils.StorageHelper;
import com.common.common.utils.ContentHelper;
import com.common.common.utils.LogHelper;
import com.common.common.utils.DensityUtil;

import track.NetworkMonitor;
import statistic.StatisticHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {
    /**
     * Set by setCurrentActivity to the activity's class name. It stays empty until an activity is
     * set.
     */
    public static String currentActivityName = "";
    /**
     * Static flag that only attachContext sets, on its first call. Nothing in this class resets
     * it.
     */
    protected static boolean appStarted;
    /**
     * Set by exitApp and cleared by resetExitFlag. saveAppInfo skips saving while it is true.
     */
    protected static boolean exiting;
    public static String sessionId;
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile UserAppHelper instance;
    /**
     * Set only by markSdkInited and read by isSdkInited. No method here clears it.
     */
    private static boolean sdkInitialized;
    private List<InitListener> listeners;
    protected boolean initDone;
    private Application application = null;
    private boolean networkEnabled = true;
    private boolean cacheReady = false;
    protected Context context = null;
    /**
     * Maps each launch task name to its done flag. registerTask and onTaskCompleted fill it, and
     * isAllTasksDone reads it.
     */
    private Map<String, Boolean> taskStatus = new HashMap<>();
    /**
     * Guards restoreAppInfo so that stored info is restored at most once per instance.
     */
    protected boolean restored = false;

    @Deprecated
    public static String getChannelName() {
        return AppInfoManager.getInstance().getChannelName();
    }

    /**
     * A missing Application means init has not run yet, and this counts as exiting. As a result
     * saveAppInfo does nothing before init.
     */
    public static boolean isExiting() {
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        return ContentHelper.getDeviceId(context);
    }

    @Deprecated
    public static boolean isDebuggable() {
        return LogHelper.isDebug();
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityStackManager.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static void reportError(String error) {
        EventReporter.reportError(getApplication(), error);
    }

    @Deprecated
    public static void recordEvent(Context context, String event, String param) {
        EventRecorder.getInstance().recordEvent(context, event, param);
    }

    public static String getAppKey() {
        return AppKeyManager.getInstance().getAppKey();
    }

    @Deprecated
    public static int getIntConfig(String key, int defaultValue) {
        return SharedStoreHolder.getInstance().getInt(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setMonitorEnabled(boolean enabled) {
        DensityUtil.setMonitorEnabled(enabled);
    }

    @Deprecated
    public static int getFileSize(Context context, File file) {
        return StorageHelper.getInstance().getFileSize(context, file);
    }

    @Deprecated
    public static String getAppVersion(Context context) {
        return DensityUtil.getAppVersion(context);
    }

    @Deprecated
    public static String getOsVersion() {
        return AppInfoManager.getInstance().getOsVersion();
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return ExecutorProvider.getInstance(getAppTypeName()).getExecutor();
    }

    /**
     * Double-checked locking. The unlocked first check avoids taking the lock once the instance
     * exists. The second check inside the lock stops two threads that both saw null from creating
     * two instances.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static String getBrand() {
        return DevicesUtils.getBrand();
    }

    /**
     * Both conditions must hold: the channel name contains the checked substring, and the ads
     * constant is true. A missing constant reads as false.
     */
    public static boolean isHuaweiAdsEnabled() {
        if (AppInfoManager.getInstance().getChannelName().contains("huawei")) {
            return ConstantsReader.getAdsBoolConstant("HWAds", false);
        }
        return false;
    }

    @Deprecated
    public static void recordInfo(Context context, String data) {
        InfoHelper.getInstance().recordInfo(context, data);
    }

    public static boolean isSdkInited() {
        return sdkInitialized;
    }

    @Deprecated
    public static void setStringConfig(String key, String value) {
        SharedStoreHolder.getInstance().putString(getApplication(), key, value);
    }

    @Deprecated
    public static String getStringConfig(String key, String defaultValue) {
        return SharedStoreHolder.getInstance().getString(getApplication(), key, defaultValue);
    }

    /**
     * Encryption is set up only when the online switch parses to 1, and 1 is also the default
     * given to parseInt. For example, a value of "0" skips setup. The three ads constants fall
     * back to empty strings when absent and are passed to Volley in the order shown.
     */
    private void initApisixEncryption() {
        String result = EventReporter.getOnlineConfigParams("enable_apisix_encrypt");
        if (CommonUtils.parseInt(result, 1) == 1) {
            String appId = ConstantsReader.getAdsStringConstant("APISIX_APPID", "");
            String publicKey = ConstantsReader.getAdsStringConstant("APISIX_KEY", "");
            String encryptPubkey = ConstantsReader.getAdsStringConstant("APISIX_PUBLIC_KEY", "");
            VolleySingleton.initEncryptionData(appId, publicKey, encryptPubkey);
        }
    }

    public static String getMacAddress(Context context) {
        return DevicesUtils.getMacAddress(context);
    }

    @Deprecated
    public static void setUserId(String userId) {
        AppInfoStore.getInstance().setUserId(userId);
    }

    /**
     * Stores the level under the same key that getDebugLevel reads back. A stored 1 is what lets
     * level 3 queries return 1.
     */
    public static void setDebugLevel(int level) {
        LogHelper.debug("COM-UserAppHelper", "setAppDebugStatic---debug:" + level);
        putIntConfig("COM-game-debug", level);
    }

    @Deprecated
    public static void setLogFile(String logFile) {
        // Passes the argument to InfoHelper.showMessage; nothing is written to a file in this
        // method.
        InfoHelper.getInstance().showMessage(logFile);
    }

    /**
     * Returns the channel name, the same value getChannelName gives.
     */
    @Deprecated
    public static String getBuildId() {
        return AppInfoManager.getInstance().getChannelName();
    }

    /**
     * Returns the name of the type last stored by setAppType in AppGlobals.
     */
    public static String getAppTypeName() {
        return AppGlobals.appType.name;
    }

    @Deprecated
    public static boolean isRooted() {
        return DevicesUtils.isRooted();
    }

    @Deprecated
    public static void setBoolFlag(Context context, String name, boolean value) {
        InfoHelper.getInstance().setBoolFlag(context, name, value);
    }

    /**
     * The argument selects which query runs; it is not a value to store. Level 1 returns the
     * stored value, or 0 if none is stored. Level 3 returns 1 only when the stored value is
     * exactly 1 and LogHelper reports debug. Any other level returns 0. Example: with 2 stored,
     * level 1 gives 2 and level 3 gives 0.
     */
    public static int getDebugLevel(int level) {
        int result = 0;
        switch (level) {
            case 1:
                result = getIntConfig("COM-game-debug", 0);
                break;
            case 3:
                if (getIntConfig("COM-game-debug", 0) == 1 && LogHelper.isDebug()) {
                    result = 1;
                    break;
                }
                break;
        }
        LogHelper.debug("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + level + ",result:" + result);
        return result;
    }

    @Deprecated
    public static long getFreeSpace() {
        return StorageHelper.getInstance().getFreeSpace(getApplication());
    }

    @Deprecated
    public static void putBoolConfig(String key, boolean value) {
        SharedStoreHolder.getInstance().putBoolean(getApplication(), key, value);
    }

    public static void markSdkInited() {
        sdkInitialized = true;
    }

    @Deprecated
    public static String getScreenResolution(Context context) {
        return DevicesUtils.getScreenResolution(context);
    }

    /**
     * Returns -2 when setCertificationStatus has never stored a value.
     */
    public static int getCertificationStatus() {
        return getIntConfig("DBTCertificationInfo", -2);
    }

    @Deprecated
    public static String getSdkVersion() {
        return DensityUtil.getSdkVersion();
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityStackManager.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static void logDebug(String tag, String msg) {
        LogHelper.debug(tag, msg);
    }

    @Deprecated
    public static void handleLaunchIntent(Intent intentByNoti) {
        AppInfoStore.getInstance().handleLaunchIntent(intentByNoti);
    }

    @Deprecated
    public static void logWarn(String msg) {
        LogHelper.warn("COM-UserAppHelper", msg);
    }

    public static void setAppType(AppType appType) {
        AppGlobals.appType = appType;
    }

    public static void setCertificationStatus(int status) {
        putIntConfig("DBTCertificationInfo", status);
    }

    @Deprecated
    public static String getImei(boolean byPhoneState) {
        return DevicesUtils.getImei(byPhoneState);
    }

    /**
     * Null until init(Application) runs. The SharedStoreHolder helpers here pass this value in, so
     * they depend on init having run.
     */
    public static Application getApplication() {
        return getInstance().application;
    }

    @Deprecated
    public static void putIntConfig(String key, int value) {
        SharedStoreHolder.getInstance().putInt(getApplication(), key, value);
    }

    @Deprecated
    public static boolean isPermissionGranted() {
        return ActivityStackManager.getInstance(getApplication()).isPermissionGranted();
    }

    /**
     * Collects the pids of running processes whose name equals the package name exactly, then
     * kills each nonzero pid. Processes with suffixed names such as ":remote" do not match. Any
     * exception is printed and swallowed, so the caller gets no failure signal.
     */
    public static void killAppProcesses(Context context) {
        if (context != null) {
            try {
                List<ActivityManager.RunningAppProcessInfo> runningProcessList = null;
                runningProcessList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
                // A null or empty process list leaves the iterator null, and then nothing is
                // killed.
                if (runningProcessList != null && !runningProcessList.isEmpty())
                    iterator = runningProcessList.iterator();
                if (iterator != null) {
                    // Pids are gathered first and killed afterward, so the walk over the system
                    // list finishes before any process, possibly the current one, is killed.
                    List<Integer> pidList = new ArrayList<>();
                    String pkgName = context.getPackageName();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo item = iterator.next();
                        if (item.processName.equals(pkgName))
                            pidList.add(item.pid);
                    }
                    for (int pid : pidList) {
                        if (pid != 0) {
                            LogHelper.debug("COM-BaseActivity", "killProcess：" + pid);
                            android.os.Process.killProcess(pid);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public static String getAndroidId(Context context) {
        return DeviceIdHelper.getInstance().getAndroidId(context);
    }

    @Deprecated
    public static Map<String, Object> getMapConfig(String key) {
        return AppInfoStore.getInstance().getMapConfig(key);
    }

    public static boolean isDebugAllowed() {
        return AppGlobals.debugAllowed;
    }

    @Deprecated
    public static boolean getBoolConfig(String key, boolean defaultValue) {
        return SharedStoreHolder.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void logVerbose(String msg) {
        LogHelper.debug("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void setDebugMode(boolean enable) {
        StatisticHelper.setDebugMode(enable);
    }

    @Deprecated
    public static String getPhoneModel() {
        return DevicesUtils.getPhoneModel();
    }

    @Deprecated
    public static String getSerialNumber() {
        return DevicesUtils.getSerialNumber();
    }

    @Deprecated
    public static String getMemoryInfo(Context context) {
        return DevicesUtils.getMemoryInfo(context);
    }

    @Deprecated
    public static String getUserInfo() {
        return AppInfoStore.getInstance().getUserInfo();
    }

    @Deprecated
    public static String getPackageSignature() {
        return DensityUtil.getPackageSignature(getApplication());
    }

    @Deprecated
    public static void setEventTag(Context context, String tag) {
        InfoHelper.getInstance().setEventTag(context, tag);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return ContentHelper.getFileUri(context, file);
    }

    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    public boolean isRestored() {
        return this.restored;
    }

    public boolean isNetworkEnabled() {
        return this.networkEnabled;
    }

    /**
     * Only the first call logs and sets appStarted. Every call replaces the stored context, so the
     * latest one wins.
     */
    public void attachContext(Context context) {
        if (!appStarted) {
            logVerbose("app started...");
            appStarted = true;
        }
        this.context = context;
    }

    /**
     * A null activity leaves the previous name in place.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    public static Context getContext() {
        return getInstance().context;
    }

    /**
     * Same result as getAppTypeName.
     */
    public static String getAppType() {
        return getAppTypeName();
    }

    /** Non-SDK apps send the app key as dbtId (as SubsStatusQuery does). */
    public static String getDbtId() {
        return getAppKey();
    }

    public static String getDeviceId(boolean byPhoneState) {
        return DevicesUtils.getUserDeviceId(byPhoneState);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    /**
     * Must run before any static helper that calls getApplication. The Application is stored
     * before the other steps, so any of them that reach getApplication see it.
     */
    public void init(Application app) {
        this.application = app;
        LogHelper.init(app);
        // The key is read from the manager's current instance and then handed to the static init
        // of that same manager.
        AppKeyManager.init(this.application, AppKeyManager.getInstance().getAppKey());
        AppInfoManager.getInstance().init(this.application);
        StartupHelper.init(this.application);
        initApisixEncryption();
        // The interceptor forwards each request's lifecycle to NetworkMonitor and decides which
        // requests it intercepts.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {

            @Override
            public boolean isRequestOnIntercept(String url, String tag) {
                boolean result = false;
                if (NetworkMonitor.getInstance().isEnabled()) {
                    List<String> tags = NetworkMonitor.getInstance().getInterceptTags();
                    if (tag != null && tag.equals("remotecfg")) {
                        LogHelper.debug("COM-UserAppHelper", "CONFIG URL = " + url);
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (tag != null && tags.contains(tag)) {
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public void networkOnStart(String startUrl, String startTag, String params) {
                // Null or empty params become an empty string before they reach NetworkMonitor.
                // The callbacks below apply the same rule to their response, exception or error
                // text.
                String safeParams = "";
                if (!TextUtils.isEmpty(params)) {
                    safeParams = params;
                }
                NetworkMonitor.getInstance().onStart(startUrl, safeParams, startTag);
            }

            @Override
            public void networkOnSuccess(String url, String startTag, int statusCode, String response) {
                String safeParams = "";
                if (!TextUtils.isEmpty(response)) {
                    safeParams = response;
                }
                NetworkMonitor.getInstance().onSuccess(url, safeParams, startTag, statusCode);
            }

            @Override
            public void networkOnFail(String url, String startTag, String params, int retryCount, String exception) {
                String safeParams = "";
                if (!TextUtils.isEmpty(exception)) {
                    safeParams = exception;
                }
                NetworkMonitor.getInstance().onFail(url, safeParams, startTag, params, retryCount);
            }

            @Override
            public void networkOnTimeoutFail(String url, String startTag, String params, int errorCode, String errorMsg) {
                String safeParams = "";
                if (!TextUtils.isEmpty(errorMsg)) {
                    safeParams = errorMsg;
                }
                NetworkMonitor.getInstance().onTimeoutFail(url, safeParams, params, errorCode);
            }

            @Override
            public void networkOnCodeFail(String url, String startTag, String response, String params, int retryCount, String exception) {
                String safeParams = "";
                if (!TextUtils.isEmpty(exception)) {
                    safeParams = exception;
                }
                NetworkMonitor.getInstance().onCodeFail(url, safeParams, startTag, response, params, retryCount);
            }

            @Override
            public boolean isNetworkReachable() {
                return true;
            }
        });
    }

    /**
     * Marks a task done only if it is unknown or not yet done, so repeated completions change
     * nothing. Non-once tasks also persist the flag under dbt_launcher_task_ plus the name, which
     * registerTask reads on later launches. Once tasks are kept in memory only. A name that was
     * never registered is added as already done.
     */
    public void onTaskCompleted(String taskName, boolean once) {
        // containsKey runs first, so get is unboxed only for a key that is present.
        if (!this.taskStatus.containsKey(taskName) || !this.taskStatus.get(taskName).booleanValue()) {
            this.taskStatus.put(taskName, true);
            if (!once) {
                SharedStoreHolder.getInstance().putBoolean(getApplication(), "dbt_launcher_task_" + taskName, true);
            }
            logDebug("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + once + ")");
        }
    }

    /**
     * An empty map counts as all done. Otherwise the first entry that is null or false is logged
     * and ends the scan with false. The HashMap's iteration order decides which pending task gets
     * named.
     */
    public boolean isAllTasksDone() {
        if (this.taskStatus.size() == 0) {
            logDebug("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        Iterator<Map.Entry<String, Boolean>> it = this.taskStatus.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            if (entry.getValue() == null || !entry.getValue().booleanValue()) {
                if (entry.getKey() != null) {
                    logDebug("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        return true;
    }

    public boolean isInitDone() {
        return this.initDone;
    }

    /**
     * Restores at most once per instance; later calls do nothing.
     */
    public void restoreAppInfo() {
        if (!this.restored) {
            AppInfoStore.getInstance().restoreAppInfo(getApplication());
            this.restored = true;
            logVerbose("还原应用信息了");
        }
    }

    /**
     * Calls onInit on each non-null listener in list order. A null list means no calls are made.
     */
    public void notifyListeners() {
        List<InitListener> list = this.listeners;
        if (list != null) {
            for (InitListener listener : list) {
                if (listener != null) {
                    listener.onInit();
                }
            }
        }
    }

    public void resetExitFlag() {
        exiting = false;
    }

    /**
     * Once tasks always start as not done. Other tasks start with the flag that onTaskCompleted
     * persisted, so a task finished on an earlier launch is already done. Registering the same
     * name again overwrites its current flag. Example: registerTask("a", false) after an earlier
     * onTaskCompleted("a", false) stores true.
     */
    public void registerTask(String taskName, boolean once) {
        boolean taskDone = false;
        if (!once) {
            taskDone = SharedStoreHolder.getInstance().getBoolean(getApplication(), "dbt_launcher_task_" + taskName, false);
        }
        this.taskStatus.put(taskName, Boolean.valueOf(taskDone));
        logDebug("COM-UserAppHelper", "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + once + ",是否完成:" + taskDone + ")");
    }

    /**
     * Skipped while exiting and also before init, since isExiting returns true in both cases.
     */
    public void saveAppInfo() {
        if (!isExiting()) {
            AppInfoStore.getInstance().saveAppInfo(getApplication());
            logVerbose("保存应用信息了");
        }
    }

    /**
     * The order is fixed: data is cleared and close events are reported before exiting is set.
     * Setting exiting before the kill makes saveAppInfo do nothing for any code still running.
     * Processes named exactly like the package are then killed, and System.exit(0) ends this
     * process if it is still alive.
     */
    public void exitApp() {
        logVerbose("app exit..");
        getInstance().clearAppData();
        EventReporter.onEvent("app", "app_close");
        EventReporter.onNewEvent("app_close");
        AppLifecycleUtils.onAppExit(getApplication());
        exiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }

    public void clearAppData() {
        AppInfoStore.getInstance().clearAppData(getApplication());
    }

    /**
     * Callback that notifyListeners invokes through onInit for each registered non-null listener.
     */
    public interface InitListener {
        void onInit();
    }
}
