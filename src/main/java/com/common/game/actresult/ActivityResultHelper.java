/*
 * Lets a caller launch an Intent and get its result back through a callback. The constructor adds
 * a ProxyActivityResultFragment to the activity under a fixed tag, and startForResult passes each
 * request on to that fragment.
 */
package com.common.game.actresult;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ActivityResultHelper {
    private final String tag = "COM-ProxyActivityResult";
    private ProxyActivityResultFragment fragment;

    /**
     * The cast throws ClassCastException if the context is not a FragmentActivity.
     */
    public ActivityResultHelper(Context context) {
        this((FragmentActivity) context);
    }

    public ActivityResultHelper(FragmentActivity context) {
        fragment = attachFragment(context);
    }

    private ProxyActivityResultFragment attachFragment(FragmentActivity context) {
        final ProxyActivityResultFragment fragment = new ProxyActivityResultFragment();
        fragment.setRetained(true);
        FragmentManager manager = context.getSupportFragmentManager();
        manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        // Runs the add at once, so the fragment is attached before the constructor returns.
        manager.executePendingTransactions();
        return fragment;
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        fragment.startForResult(intent, callback);
    }


    public interface ResultCallback {
        void onResult(Intent data);
    }
}
