/*
 * Lets an activity pick an image from the system photo picker or take one with the camera, and
 * returns a file path to a PhotoPickCallBack. registerPickLauncher must first be called with an
 * AppCompatActivity to create one album and one camera launcher, keyed by the activity's hashCode.
 * A pick stores its callback and compress flag in that launcher's PickerState, launches, and the
 * result handler reads them back. Failure, cancellation and missing setup are reported as
 * onImagePickSuccess(""); with compression the path is delivered from a background thread.
 */
package analytics.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.common.common.CommonApi;
import com.common.common.UserApp;
import com.common.common.utils.FileHelper;
import com.common.common.utils.LogUtils;
import com.common.common.utils.ToastHelper;
import com.common.pay.R;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import java.io.File;
import java.util.List;

public class PhotoPickProviderImpl implements PhotoPickProvider {
    private static final String PHOTO_TAG = "COM-PhotoProvider";
    /**
     * Keyed by Activity.hashCode(); each entry keeps the launcher plus the latest request made
     * through it.
     */
    private final SparseArray<PickerState> albumLaunchers = new SparseArray<>(2);
    private final SparseArray<PickerState> cameraLaunchers = new SparseArray<>(2);

    /**
     * Any exception while scaling is swallowed and the callback then receives "" instead of a
     * path; it runs on the caller's thread, which is scaleImgThread when started by
     * compressImageAsync.
     */
    private static void compressAndReturn(Uri uri, Activity activity, PhotoPickCallBack photoPickCallBack) {
        String path = "";
        try {
            path = imaging.UriPathResolver.scaleImage(uri, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        photoPickCallBack.onImagePickSuccess(path);
    }

    private void registerAlbumLauncher(Activity activity) {
        LogUtils.log(PHOTO_TAG, "registerPicFromPhotoPicker ");
        // AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
        // must run early in its lifecycle; non-AppCompat activities and activities already
        // registered are skipped.
        if ((activity instanceof AppCompatActivity) && !hasLauncher(this.albumLaunchers, activity)) {
            this.albumLaunchers.put(activity.hashCode(), new PickerState(((AppCompatActivity) activity).registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onAlbumResult(activity, uri))));
        }
    }

    private void registerCameraLauncher(Activity activity) {
        LogUtils.log(PHOTO_TAG, "registerPicFromCamera ");
        if ((activity instanceof AppCompatActivity) && !hasLauncher(this.cameraLaunchers, activity)) {
            this.cameraLaunchers.put(activity.hashCode(), new PickerState(((AppCompatActivity) activity).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(activity, result))));
        }
    }

    /**
     * A null callback makes the call a no-op, since every failure is reported through it.
     */
    private void launchCamera(Activity activity, boolean needCompress, PhotoPickCallBack photoPickCallBack) {
        if (photoPickCallBack != null) {
            if (!FileHelper.isSdCardAvailable()) {
                ToastHelper.getInstance().showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
                photoPickCallBack.onImagePickSuccess("");
                return;
            }
            PickerState state = findLauncherState(this.cameraLaunchers, activity);
            if (state != null) {
                LogUtils.log(PHOTO_TAG, "pickPicFromAlbum request launcher ");
                UserApp.setAllowShowInter(false);
                // Overwrites any earlier request on this launcher, so only the latest callback and
                // flag receive the next result.
                state.setRequest(needCompress, photoPickCallBack);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the photo to temp_img.jpg, which handleCameraResult later
                // reads back by the same name from the image directory.
                putCameraOutputUri(activity, FileHelper.getImageFile(activity, "temp_img.jpg"), intent);
                intent.putExtra("return-data", false);
                try {
                    state.launcher.launch(intent);
                } catch (Exception e) {
                    LogUtils.log(PHOTO_TAG, "PickPicFromCamera launch exception:" + e.getMessage());
                    photoPickCallBack.onImagePickSuccess("");
                }
            } else {
                photoPickCallBack.onImagePickSuccess("");
            }
        }
    }

    private void launchAlbum(Activity activity, boolean needCompress, PhotoPickCallBack photoPickCallBack) {
        if (photoPickCallBack != null) {
            if (!FileHelper.isSdCardAvailable()) {
                ToastHelper.getInstance().showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
                photoPickCallBack.onImagePickSuccess("");
                return;
            }
            // Without registerPickLauncher for this activity there is no state, and the caller
            // gets "" at once.
            PickerState state = findLauncherState(this.albumLaunchers, activity);
            if (state != null) {
                LogUtils.log(PHOTO_TAG, "pickPicFromAlbum request launcher ");
                UserApp.setAllowShowInter(false);
                state.setRequest(needCompress, photoPickCallBack);
                try {
                    state.launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                } catch (Exception e) {
                    LogUtils.log(PHOTO_TAG, "PickVisualMedia launch exception:" + e.getMessage());
                    photoPickCallBack.onImagePickSuccess("");
                }
            } else {
                photoPickCallBack.onImagePickSuccess("");
            }
        }
    }

    private void compressImageAsync(Activity activity, Uri uri, PhotoPickCallBack photoPickCallBack) {
        // Scaling runs on a new thread named "scaleImgThread", so the callback is invoked from
        // that thread rather than the main thread.
        new Thread(() -> compressAndReturn(uri, activity, photoPickCallBack), "scaleImgThread").start();
    }

    private void handleAlbumResult(Activity activity, Uri uri, boolean needCompress, PhotoPickCallBack photoPickCallBack) {
        LogUtils.log(PHOTO_TAG, "pickPicFromPhotoPicker success");
        // Converts the picker's Uri into a file path; an empty path means it could not be
        // resolved, and the caller gets "".
        String path = FileHelper.getPathFromUri(activity, uri);
        if (!TextUtils.isEmpty(path)) {
            if (needCompress) {
                compressImageAsync(activity, Uri.fromFile(new File(path)), photoPickCallBack);
                return;
            }
            LogUtils.log(PHOTO_TAG, "PICK_PIC_FOR_PATH---path:" + path);
            photoPickCallBack.onImagePickSuccess(path);
            return;
        }
        LogUtils.log(PHOTO_TAG, "file is null");
        photoPickCallBack.onImagePickSuccess("");
    }

    private void putCameraOutputUri(Activity activity, File file, Intent intent) {
        Uri fileUri = CommonApi.getFileUri(activity, file);
        // Before Android N the Uri goes straight into the intent; from N on, every app that can
        // handle the capture intent is granted read and write access to it, and the intent carries
        // both grant flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra("output", fileUri);
            return;
        }
        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no camera app found a toast is shown but the output is still attached, so
        // launchCamera still tries the launch and catches a failure there.
        if (queryIntentActivities.isEmpty()) {
            ToastHelper.getInstance().showToast(activity, UserApp.curApp().getString(R.string.no_camera_exist));
            intent.putExtra("output", fileUri);
            return;
        }
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("output", fileUri);
    }

    private void onCameraResult(Activity activity, ActivityResult activityResult) {
        PickerState state = findLauncherState(this.cameraLaunchers, activity);
        // Results are dropped when the request has no callback or the activity is finishing.
        if (state != null && state.callback != null && !activity.isFinishing()) {
            handleCameraResult(activity, state.needCompress, activityResult, state.callback);
        }
    }

    private void handleCameraResult(Activity activity, boolean needCompress, ActivityResult activityResult, PhotoPickCallBack photoPickCallBack) {
        if (!activity.isFinishing()) {
            LogUtils.log(PHOTO_TAG, "handlePicFromCamera needCompress:" + needCompress);
            File file = new File(FileHelper.getImageDir(activity), "temp_img.jpg");
            // A missing temp file or any result code other than RESULT_OK, such as a cancel,
            // yields ""; otherwise the path is returned as is or after compression.
            if (!file.exists() || activityResult.getResultCode() != Activity.RESULT_OK) {
                photoPickCallBack.onImagePickSuccess("");
            } else if (needCompress) {
                compressImageAsync(activity, Uri.fromFile(file), photoPickCallBack);
            } else {
                photoPickCallBack.onImagePickSuccess(file.getPath());
            }
        }
    }

    /**
     * The launcher is fixed at registration, while needCompress and callback are replaced by each
     * setRequest.
     */
    private static class PickerState {
        private boolean needCompress;
        private PhotoPickCallBack callback;
        private ActivityResultLauncher launcher;

        public PickerState(ActivityResultLauncher activityResultLauncher) {
            this.launcher = activityResultLauncher;
        }

        public PhotoPickCallBack getCallback() {
            return this.callback;
        }

        public void setRequest(boolean needCompress, PhotoPickCallBack photoPickCallBack) {
            this.needCompress = needCompress;
            this.callback = photoPickCallBack;
        }

        public boolean isNeedCompress() {
            return this.needCompress;
        }
    }

    /**
     * Returns null when the activity was never registered or has been unregistered.
     */
    private PickerState findLauncherState(SparseArray<PickerState> sparseArray, Activity activity) {
        return sparseArray.get(activity.hashCode());
    }

    private boolean hasLauncher(SparseArray<PickerState> sparseArray, Activity activity) {
        return sparseArray.indexOfKey(activity.hashCode()) >= 0;
    }

    private void onAlbumResult(Activity activity, Uri uri) {
        PickerState state = findLauncherState(this.albumLaunchers, activity);
        if (state != null && state.callback != null && !activity.isFinishing()) {
            // PickVisualMedia delivers a null Uri when nothing was selected, for example when the
            // user backs out.
            if (uri != null) {
                handleAlbumResult(activity, uri, state.isNeedCompress(), state.callback);
                return;
            }
            LogUtils.log(PHOTO_TAG, "pickPicFromPhotoPicker: failed, url is null");
            state.getCallback().onImagePickSuccess("");
        }
    }

    @Override
    public void pickPicFromAlbum(Activity activity, boolean needCompress, PhotoPickCallBack photoPickCallBack) {
        LogUtils.log(PHOTO_TAG, "pickPicFromAlbum needCompress:" + needCompress);
        launchAlbum(activity, needCompress, photoPickCallBack);
    }

    @Override
    public void pickPicFromCamera(Activity activity, boolean needCompress, PhotoPickCallBack photoPickCallBack) {
        LogUtils.log(PHOTO_TAG, "pickPicFromCamera needCompress:" + needCompress);
        launchCamera(activity, needCompress, photoPickCallBack);
    }

    @Override
    public void registerPickLauncher(Activity activity) {
        LogUtils.log(PHOTO_TAG, "registerPickLauncher ");
        registerAlbumLauncher(activity);
        registerCameraLauncher(activity);
    }

    /**
     * Only drops the map entries; afterwards picks for this activity answer "" until it registers
     * again.
     */
    @Override
    public void unregisterPickLauncher(Activity activity) {
        LogUtils.log(PHOTO_TAG, "unregisterPickLauncher ");
        this.albumLaunchers.remove(activity.hashCode());
        this.cameraLaunchers.remove(activity.hashCode());
    }
}
