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
    public void downloadGoogleAsset(String moduleName3, GoogleAssetDownloadCallBack callBack) {

        logDebug("downloadGoogleAsset---moduleName:" + moduleName3);

        String moduleName1 = moduleName3;
        // For example, "level-1" becomes "level_1". A null name throws here.
        if (moduleName3.contains("-")) {
            moduleName1 = moduleName3.replace("-", "_");
        }

        logDebug("downloadGoogleAsset---moduleName2:" + moduleName1);

        final String moduleName = moduleName1;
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
        // Mended: same '-' to '_' mapping as download and path, so the sizes are the same pack's.
        return EvleZoManager.getInstance().getGoogleAssetDownloadSize(moduleName.replace("-", "_"));
    }

    @Override
    public String getGoogleAssetPath(String moduleName3) {
        logDebug("getGoogleAssetPath---moduleName:" + moduleName3);

        String moduleName2 = moduleName3;
        // Same mapping as in downloadGoogleAsset, so both look up the same key.
        if (moduleName3.contains("-")) {
            moduleName2 = moduleName3.replace("-", "_");
        }
        logDebug("getGoogleAssetPath---moduleName2:" + moduleName2);

        String path = EvleZoManager.getInstance().getGoogleAssetPath(moduleName2);
        logDebug("getGoogleAssetPath---moduleName:" + moduleName2 + ",path:" + path);
        return path;
    }

    @Override
    public long getGoogleAssetTotalSize(String moduleName) {
        return EvleZoManager.getInstance().getGoogleAssetTotalSize(moduleName.replace("-", "_")); // mended as above
    }
}
