package com.common.route.other;

public interface GoogleAssetDownloadCallBack {
    void downloadSuccessCallBack(String module, String path);

    void downloadFailCallBack(String module, int errorCode);

    /**
     * total and downloaded give a fraction. For example, 50 of 200 is 25%.
     */
    void downloadScheduleCallBack(String module, long total, long downloaded);
}
