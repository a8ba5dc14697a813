package com.common.route.other;

/**
 * Google Play asset-pack delivery by module name.
 */
public interface GoogleAssetDeliveryProvider {
    void downloadGoogleAsset(String module, GoogleAssetDownloadCallBack callBack);

    /**
     * Together with getGoogleAssetTotalSize, this gives one module's download progress.
     */
    long getGoogleAssetDownloadSize(String module);

    String getGoogleAssetPath(String module);

    long getGoogleAssetTotalSize(String module);
}
