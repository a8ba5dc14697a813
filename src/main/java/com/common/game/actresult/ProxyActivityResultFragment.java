package com.common.game.actresult;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * A fragment without a view that ActivityResultHelper adds to an activity: it starts an activity for
 * result and hands the result's data to the caller's callback.
 */
public class ProxyActivityResultFragment extends Fragment {
    private ActivityResultHelper.ResultCallback callback;
    /**
     * registerForActivityResult must be called before the fragment is created, hence the field
     * initializer.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The callback is cleared before it runs, so each result reaches a callback only
                // once.
                ActivityResultHelper.ResultCallback current = callback;
                callback = null;
                if (current != null) {
                    current.onResult(result.getData());
                }
            });

    /** Keeps the fragment, and so a pending callback, across configuration changes. */
    @SuppressWarnings("deprecation")
    public void setRetained(boolean retained) {
        setRetainInstance(retained);
    }

    public void startForResult(Intent intent, ActivityResultHelper.ResultCallback callback) {
        // Only one request can be pending: a second call before the result replaces the first
        // callback.
        this.callback = callback;
        launcher.launch(intent);
    }
}
