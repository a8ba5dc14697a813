package com.common.route.photopick;

/**
 * Failure and cancel also arrive through onImagePickSuccess, as an empty path.
 */
public interface PhotoPickCallBack {
    /** Called once per request; "" means failure or cancel. */
    void onImagePickSuccess(String path);
}
