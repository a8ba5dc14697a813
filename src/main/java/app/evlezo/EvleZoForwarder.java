package app.evlezo;

import android.os.Handler;
import android.os.Looper;

import com.common.common.UserApp;
import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.other.GoogleAssetDownloadCallBack;

/**
 * Normalises module names by turning '-' into '_' before delegating to EvleZoManager.
 */
public class EvleZoForwarder implements GoogleAssetDeliveryProvider {

    private void logDebug(String msg) {
        UserApp.LogD("COM-GoogleAssetDeliveryProvider", "imp-" + msg);
    }

    @Override
    public void downloadGoogleAsset(String requestedName, GoogleAssetDownloadCallBack callBack) {

        logDebug("downloadGoogleAsset---moduleName:" + requestedName);

        String mappedName = requestedName;
        // For example, "level-1" becomes "level_1". A null name throws here.
        if (requestedName.contains("-")) {
            mappedName = requestedName.replace("-", "_");
        }

        logDebug("downloadGoogleAsset---moduleName2:" + mappedName);

        final String moduleName = mappedName;
        // Downloads always start on the main thread, because the manager's maps and handler are
        // not synchronized. Off-main calls are posted and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EvleZoManager.getInstance().downloadGoogleAsset(moduleName, callBack);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EvleZoManager.getInstance().downloadGoogleAsset(moduleName, callBack);
                }
            });
        }
    }

    @Override
    public long getGoogleAssetDownloadSize(String moduleName) {
        // The same '-' to '_' mapping as download and path, so the sizes are the same pack's.
        return EvleZoManager.getInstance().getGoogleAssetDownloadSize(moduleName.replace("-", "_"));
    }

    @Override
    public String getGoogleAssetPath(String requestedName) {
        logDebug("getGoogleAssetPath---moduleName:" + requestedName);

        String moduleName = requestedName;
        // Same mapping as in downloadGoogleAsset, so both look up the same key.
        if (requestedName.contains("-")) {
            moduleName = requestedName.replace("-", "_");
        }
        logDebug("getGoogleAssetPath---moduleName2:" + moduleName);

        String path = EvleZoManager.getInstance().getGoogleAssetPath(moduleName);
        logDebug("getGoogleAssetPath---moduleName:" + moduleName + ",path:" + path);
        return path;
    }

    @Override
    public long getGoogleAssetTotalSize(String moduleName) {
        return EvleZoManager.getInstance().getGoogleAssetTotalSize(moduleName.replace("-", "_")); // the same mapping
    }
}
