package app.evlezo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.EventReporter;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.other.GoogleAssetDownloadCallBack;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that drives Play Asset Delivery for one pack name at a time per map key. Per-module
 * state lives in maps keyed by module name; the shared flags confirmShown and downloadStarted are
 * not per module.
 */
public class EvleZoManager implements GoogleAssetDeliveryProvider {

    private volatile static EvleZoManager instance;
    private boolean confirmShown = false;
    private boolean downloadStarted = false;
    private Handler handler;

    /**
     * Written only by downloadGoogleAsset; read by retryIfStalled to decide whether a pack has
     * waited longer than timeoutMillis.
     */
    private Map<String, Long> downloadStartTimes = new ConcurrentHashMap<>(); // 使用 ConcurrentHashMap

    /**
     * Last time getGoogleAssetPath was allowed to ask the pack manager for a location, per module;
     * see canQuery.
     */
    private Map<String, Long> lastQueryTimes = new ConcurrentHashMap<>(); // 使用 ConcurrentHashMap

    /**
     * Cache of resolved pack paths. Once a non-empty path is stored it is returned without
     * querying again, even if the pack is later removed.
     */
    private Map<String, String> assetPaths = new HashMap<>();

    /**
     * Last byte count seen for each module. PENDING stores -1, which getGoogleAssetDownloadSize
     * reports as 0 and notifyProgress treats as a prior value with no progress.
     */
    private Map<String, Long> downloadedBytes = new HashMap<>();

    private Map<String, Long> totalBytes = new HashMap<>();

    /**
     * True while a delayed cancel-and-refetch is queued for the module, so a stalled download
     * schedules only one retry.
     */
    private Map<String, Boolean> cancelScheduled = new HashMap<>();

    /**
     * One callback per module; it is removed after success or failure, so a later download call
     * can register a new one.
     */
    private Map<String, GoogleAssetDownloadCallBack> downloadCallbacks = new HashMap<>();

    /**
     * Static but reassigned by each construction; fetchAsset registers it on every fetch.
     */
    private static AssetPackStateUpdateListener stateListener;

    // 超时时间设置为 30 秒
    final private long timeoutMillis = 30 * 1000;
    // 查询间隔设置为 1 秒
    final private long queryIntervalMillis = 1 * 1000;

    private EvleZoManager() {
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());
        // The listener only records state and forwards to callbacks; fetches are started
        // elsewhere.
        stateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                String moduleName = state.name();
                switch (state.status()) {
                    case AssetPackStatus.PENDING:
                        // The asset pack request is pending.
                        long totalBytes = state.totalBytesToDownload();

                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:Pending");

                        // The first reported total is kept, so later updates never overwrite it.
                        if (EvleZoManager.this.totalBytes.get(moduleName) == null) {
                            EvleZoManager.this.totalBytes.put(moduleName, totalBytes);
                        }
                        EvleZoManager.this.downloadedBytes.put(moduleName, (long) -1);
                        break;

                    case AssetPackStatus.DOWNLOADING:
                        // The asset pack is being downloaded.
                        long downloadedBytes = state.bytesDownloaded();
                        long totalBytesToDownload = state.totalBytesToDownload();

                        // Yields NaN or infinity if totalBytesToDownload is 0.
                        double percent = 100.0 * downloadedBytes / totalBytesToDownload;

                        if (EvleZoManager.this.totalBytes.get(moduleName) == null) {
                            EvleZoManager.this.totalBytes.put(moduleName, totalBytesToDownload);
                        }

                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "PercentDone=" + String.format("%.2f", percent));

                        // Progress is reported before downloadedBytes is updated, because
                        // notifyProgress and checkProgressStall compare against the previous
                        // value.
                        notifyProgress(moduleName, totalBytesToDownload, downloadedBytes, percent);

                        checkProgressStall(assetPackManager, moduleName, downloadedBytes);

                        EvleZoManager.this.downloadedBytes.put(moduleName, downloadedBytes);

                        break;

                    case AssetPackStatus.TRANSFERRING:
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "transferring");

                        // When in this state, a pack download is complete but the bytes are being unpacked from its download file
                        // and verified before becoming available to the app.

                        break;

                    case AssetPackStatus.COMPLETED:
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "complete");

                        // Runs before notifySuccess so the elapsed time is measured at completion,
                        // even if no path is resolved yet.
                        reportDownloadTime(moduleName);

                        // 解压成功后会到这里
                        // Asset pack is ready to use.
                        notifySuccess(moduleName);
                        break;

                    case AssetPackStatus.FAILED:
                        // Request failed. Notify user.
                        // You can check errorCode for the type of error.
                        int errorCode = state.errorCode();
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "failed, errorCode:" + errorCode);
                        notifyFailure(moduleName, errorCode);
                        break;

                    case AssetPackStatus.CANCELED:
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "canceled");
                        break;

                    case AssetPackStatus.WAITING_FOR_WIFI:
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "WAITING_FOR_WIFI");
                        // The cellular confirmation is shown once per process for all modules;
                        // later WAITING_FOR_WIFI updates are only logged.
                        if (!confirmShown) {
                            assetPackManager.showCellularDataConfirmation(UserApp.curApp().getMainAct())
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            if (resultCode ==
                                                    Activity.RESULT_OK) {
                                                logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "Confirmation dialog has been accepted.");
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "Confirmation dialog has been denied by the user.");
                                            }
                                        }
                                    });
                            confirmShown = true;
                        }
                        break;

                    case AssetPackStatus.NOT_INSTALLED:
                        logDebug("moduleName:" + moduleName + "onStateUpdate---status:" + "not installed");
                        // To request download of the an asset pack, use AssetPackManager.fetch().
                        break;
                }
            }
        };
    }

    private void notifySuccess(String moduleName) {
        // The completed pack is looked up at once, whenever the game last polled its path.
        lastQueryTimes.remove(moduleName);
        String assetPath = getGoogleAssetPath(moduleName);

        logDebug("moduleName : " + moduleName + ",资源下载成功，assetPath：" + assetPath);

        GoogleAssetDownloadCallBack back = downloadCallbacks.get(moduleName);
        // With an empty path (no pack location) the callback is kept and not invoked.
        if (!TextUtils.isEmpty(assetPath) && back != null) {
            back.downloadSuccessCallBack(moduleName, assetPath);
            downloadCallbacks.remove(moduleName);
        }
    }

    public static EvleZoManager getInstance() {
        if (instance == null) {
            synchronized (EvleZoManager.class) {
                if (instance == null) {
                    instance = new EvleZoManager();
                }
            }
        }
        return instance;
    }

    private void reportDownloadTime(String moduleName) {
        logDebug("uploadEvent---moduleName:" + moduleName);

        // The start time is persisted in shared preferences so a completion after restart is still
        // measured. A value of 0 means no pending measurement; it is reset to 0 after reporting so
        // one download is reported once.
        long startTime = loadDownloadStartTime(moduleName);
        if (startTime != 0) {
            long currentTime = System.currentTimeMillis();
            // Whole seconds; for example, a start 95 500 ms ago gives 95.
            long gap = (currentTime - startTime) / 1000;
            logDebug("uploadEvent---moduleName:" + moduleName + ",gap:" + gap);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleName", moduleName);
            map.put("downloadTime", gap);
            EventReporter.onNewEvent("google_asset_delivery", map);

            saveDownloadStartTime(moduleName, 0);
        }
    }

    private long loadDownloadStartTime(String moduleName) {
        String value = UserApp.curApp().getSharePrefParamValue("google_asset_delivery" + moduleName, "0");
        long result = 0;
        try {
            // An unparsable stored value falls back to 0, which disables reporting.
            result = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Allows one location query per module per queryIntervalMillis (1 s). The first call always
     * passes and records its time.
     */
    private boolean canQuery(String moduleName) {
        logDebug("canDoQuery---moduleName:" + moduleName);

        if (TextUtils.isEmpty(moduleName)) {
            return false;
        }
        if (!lastQueryTimes.containsKey(moduleName)) {
            lastQueryTimes.put(moduleName, System.currentTimeMillis());
            return true;
        }

        long currentTime = System.currentTimeMillis();

        long lastTime;
        lastTime = lastQueryTimes.get(moduleName);
        if (currentTime - lastTime < queryIntervalMillis) {
            return false;
        }

        //分资源查询
        lastQueryTimes.put(moduleName, System.currentTimeMillis());

        return true;
    }

    /**
     * Runs 5 s after a stall was seen. It acts only if the flag is still true, meaning no later
     * update showed progress, and only when the context is an Activity.
     */
    private void cancelDownload(String moduleName, AssetPackManager assetPackManager) {
        Boolean cancelStatus = cancelScheduled.get(moduleName);
        if (Boolean.TRUE.equals(cancelStatus)) {
            if ((UserAppHelper.getInstance().getContext() instanceof Activity)) {
                logDebug("moduleName:" + moduleName + ",执行取消");
                // Cancelling and then fetching again restarts the pack download.
                assetPackManager.cancel(Collections.singletonList(moduleName));
                //重新启动下载
                fetchAsset(moduleName);
            }
        }
    }

    private void fetchAsset(String moduleName) {
        logDebug("downloadAsset---moduleName:" + moduleName);
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());
        assetPackManager.registerListener(stateListener);
        assetPackManager.fetch(Collections.singletonList(moduleName));
    }

    private void saveDownloadStartTime(String moduleName, long time) {
        UserApp.curApp().setSharePrefParamValue("google_asset_delivery" + moduleName, time + "");
    }

    private void notifyFailure(String moduleName, int errorcode) {
        logDebug("moduleName : " + moduleName + ",资源下载失败，errorCode：" + errorcode);

        GoogleAssetDownloadCallBack back = downloadCallbacks.get(moduleName);
        if (back != null) {
            back.downloadFailCallBack(moduleName, errorcode);
            downloadCallbacks.remove(moduleName);
        }
    }

    private void notifyProgress(String moduleName, long totalBytes, long currentBytes, double percent) {

        GoogleAssetDownloadCallBack back = downloadCallbacks.get(moduleName);
        if (back != null) {
            Long preDownloadedBytes = downloadedBytes.get(moduleName);
            if (preDownloadedBytes != null && percent != 100) {

                double prePercent = 0.0;
                if (preDownloadedBytes > 0 && totalBytes > 0) {
                    prePercent = 100.0 * preDownloadedBytes / totalBytes;
                }

                if (percent > 75.0 && prePercent < 75.0) {
                    logDebug("moduleName : " + moduleName + ",下载进度：" + percent);
                    back.downloadScheduleCallBack(moduleName, totalBytes, currentBytes);
                } else {
                    if (percent > 50.0 && prePercent < 50.0) {
                        logDebug("moduleName : " + moduleName + ",下载进度：" + percent);
                        back.downloadScheduleCallBack(moduleName, totalBytes, currentBytes);

                    } else {
                        if (percent > 25.0 && prePercent < 25.0) {
                            logDebug("moduleName : " + moduleName + ",下载进度：" + percent);
                            back.downloadScheduleCallBack(moduleName, totalBytes, currentBytes);
                        } else {
                            if (prePercent == 0.00) {
                                logDebug("moduleName : " + moduleName + ",下载进度：" + percent);
                                back.downloadScheduleCallBack(moduleName, totalBytes, currentBytes);
                            }
                        }
                    }
                }
            } else {
                back.downloadScheduleCallBack(moduleName, totalBytes, currentBytes);
            }
        }

    }

    /**
     * Two DOWNLOADING updates with the same byte count count as a stall. Any change clears the
     * flag, so a queued cancel becomes a no-op.
     */
    private void checkProgressStall(AssetPackManager assetPackManager, String moduleName, long downloadedBytes) {
        Long preDownloadedBytes = this.downloadedBytes.get(moduleName);
        if (preDownloadedBytes != null && preDownloadedBytes == downloadedBytes) {
            //进度发现异常，计划5秒后执行重新下载
            logDebug("moduleName:" + moduleName + ",进度发现异常，准备取消下载，5秒后再重新下载");

            Boolean cancelStatus = cancelScheduled.get(moduleName);
            if (!Boolean.TRUE.equals(cancelStatus)) {
                cancelScheduled.put(moduleName, true);
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.postDelayed(() -> cancelDownload(moduleName, assetPackManager), 5 * 1000);
            }

        } else {
            // This also clears the flag when the previous value is the -1 stored by PENDING.
            cancelScheduled.put(moduleName, false);
        }
    }

    private void logDebug(String msg) {
        UserApp.LogD("GoogleEvleZoManager", "GoogleEvleZoUtil-" + msg);
    }

    /**
     * 没有资源路径且下载已开始超过超时时间时，重新请求下载
     */
    private void retryIfStalled(String assetPath, String moduleName) {

        if (TextUtils.isEmpty(assetPath) && !TextUtils.isEmpty(moduleName)) {

            // 获取下载开始时间，如果不存在则使用当前时间
            long downloadTime;
            if (downloadStartTimes.containsKey(moduleName)) {
                downloadTime = downloadStartTimes.get(moduleName);
            } else {
                downloadTime = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();
            // downloadStarted is global, so any earlier download call enables retries for every
            // module.
            if (currentTime - downloadTime > timeoutMillis && downloadStarted) {
                logDebug("downloadTime:" + downloadTime + ",currentTime:" + currentTime);
                // Re-entering downloadGoogleAsset resets the start time, so the next retry waits
                // another 30 s.
                downloadGoogleAsset(moduleName, downloadCallbacks.get(moduleName));
            }
        }
    }

    @Override
    public void downloadGoogleAsset(String moduleName, GoogleAssetDownloadCallBack downloadCallBack) {
        logDebug("downloadGoogleAsset---moduleName:" + moduleName);

        // An existing callback is kept; a second caller's callback is ignored until the first one
        // is removed.
        if (downloadCallBack != null && downloadCallbacks.get(moduleName) == null) {
            downloadCallbacks.put(moduleName, downloadCallBack);
        }
        downloadStarted = true;

        if (!TextUtils.isEmpty(moduleName)) {
            downloadStartTimes.put(moduleName, System.currentTimeMillis());
        }

        // Persisted even for an empty name, under the bare prefix key.
        saveDownloadStartTime(moduleName, System.currentTimeMillis());

        fetchAsset(moduleName);
    }

    @Override
    public long getGoogleAssetDownloadSize(String moduleName) {

        Long currentBytes = downloadedBytes.get(moduleName);
        logDebug("moduleName : " + moduleName + ",资源已下载大小：" + currentBytes);
        if (currentBytes != null && currentBytes >= 0) {
            return currentBytes;
        }
        return 0;
    }

    @Override
    public String getGoogleAssetPath(String moduleName) {
        logDebug("getGoogleAssetPath---moduleName:" + moduleName);
        // Cache hits skip throttling and the stall check.
        if (assetPaths.containsKey(moduleName)) {
            return assetPaths.get(moduleName);
        }

        if (!canQuery(moduleName)) {
            return "";
        }

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());
        String assetPath = "";
        AssetPackLocation location = assetPackManager.getPackLocation(moduleName);
        if (location != null) {
            String basePath = location.path();
            // The path is <pack location>/assets/<moduleName>; it is built without checking that
            // the file exists.
            File baseDir = new File(basePath, "assets");
            File assetFile = new File(baseDir, moduleName);
            assetPath = assetFile.getPath();
        }

        retryIfStalled(assetPath, moduleName);

        if (TextUtils.isEmpty(assetPath)) {
            logDebug("getGoogleAssetPathResult---empty---moduleName:" + moduleName);
        } else {
            assetPaths.put(moduleName, assetPath);
            logDebug("getGoogleAssetPathResult---moduleName:" + moduleName + ",path:" + assetPath);
        }

        return assetPath;
    }

    @Override
    public long getGoogleAssetTotalSize(String moduleName) {

        Long totalSize = totalBytes.get(moduleName);
        if (totalSize == null) {
            AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());
            Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(moduleName));
            // The total is kept when it arrives, and 0 is returned until then.
            task.addOnSuccessListener(result -> totalBytes.putIfAbsent(moduleName, result.totalBytes()));
        }
        logDebug("moduleName : " + moduleName + ",资源总大小：" + totalSize);
        if (totalSize != null && totalSize >= 0) {
            return totalSize;
        }
        return 0;
    }
}
