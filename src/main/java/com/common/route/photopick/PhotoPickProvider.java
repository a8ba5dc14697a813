package com.common.route.photopick;

import android.app.Activity;

/**
 * Picks a picture from the album or the camera. The launchers are registered in the activity's
 * onCreate and unregistered in onDestroy.
 */
public interface PhotoPickProvider {
    void pickPicFromAlbum(Activity activity, boolean needCompress, PhotoPickCallBack callBack);

    void pickPicFromCamera(Activity activity, boolean needCompress, PhotoPickCallBack callBack);

    /**
     * Call it from onCreate. Android requires activity result launchers to be registered before
     * the activity starts.
     */
    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);
}
