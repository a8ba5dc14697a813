/*
 * Stand-in for Play Core's asset delivery (com.google.android.play.core.assetpacks.AssetPackManager):
 * Google Play downloads the asset packs of the app bundle into the app's storage. Here the packs
 * are the ones the app ships under its assets (assets/<pack>/...). Fetching a pack copies it, on a
 * worker thread, to files/assetpacks/<pack>/assets/<pack>/... and reports PENDING, DOWNLOADING
 * (after each block copied), TRANSFERRING and COMPLETED to the registered listeners on the main
 * thread. A pack the app does not ship is reported FAILED. The copy is local, so the stand-in never
 * waits for Wi-Fi.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Play Core's AssetPackManager is an interface with more methods, such as removePack; this stub is
 * a concrete class with only these.
 */
public class AssetPackManager {
    /** Error code of a FAILED state: the app has no pack of that name. */
    static final int PACK_UNAVAILABLE = -2;
    /** Error code of a FAILED state: the pack could not be read or stored. */
    static final int INTERNAL_ERROR = -100;
    private static final int BLOCK = 1024;
    /** Play's download service: one pack at a time. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "asset-delivery-standin");
        thread.setDaemon(true);
        return thread;
    });

    final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A listener registered again is kept once. */
    private final Set<AssetPackStateUpdateListener> listeners = new CopyOnWriteArraySet<>();
    /** Packs on their way, each with its cancel flag. */
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    /** Starts the delivery of each pack not already on its way (a canceled one is started again). */
    public void fetch(List<String> packs) {
        for (String pack : packs) {
            AtomicBoolean current = running.get(pack);
            if (current != null && !current.get()) {
                continue;
            }
            AtomicBoolean canceled = new AtomicBoolean();
            running.put(pack, canceled);
            worker.execute(() -> deliver(pack, canceled));
        }
    }

    /**
     * Unlike Play Core's cancel, which returns the packs' states, this returns nothing and only
     * flags a pack that is still on its way.
     */
    public void cancel(List<String> packs) {
        for (String pack : packs) {
            AtomicBoolean canceled = running.get(pack);
            if (canceled != null) {
                canceled.set(true);
            }
        }
    }

    /** Where a delivered pack is; null while it is not. */
    public AssetPackLocation getPackLocation(String pack) {
        File dir = packDir(pack);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    /** The packs' total size, answered from the worker; fails for a pack the app does not ship. */
    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Task<AssetPackStates> task = new Task<>();
        worker.execute(() -> {
            try {
                long total = 0;
                for (String pack : packs) {
                    List<String> files = files(pack);
                    if (files.isEmpty()) {
                        throw new FileNotFoundException("no asset pack " + pack);
                    }
                    total += size(files);
                }
                task.setResult(new AssetPackStates(total));
            } catch (IOException e) {
                task.setException(e);
            }
        });
        return task;
    }

    /** Asks the user to allow a download over mobile data: RESULT_OK or RESULT_CANCELED. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the asset packs over mobile data?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> task.setResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> task.setResult(Activity.RESULT_CANCELED))
                .show();
        return task;
    }

    private File packDir(String pack) {
        return new File(new File(context.getFilesDir(), "assetpacks"), pack);
    }

    private void deliver(String pack, AtomicBoolean canceled) {
        long total = 0;
        long done = 0;
        File part = new File(packDir(pack).getPath() + ".part");
        try {
            List<String> files = files(pack);
            if (files.isEmpty()) {
                end(pack, canceled, AssetPackStatus.FAILED, 0, 0, PACK_UNAVAILABLE);
                return;
            }
            total = size(files);
            if (packDir(pack).isDirectory()) {
                end(pack, canceled, AssetPackStatus.COMPLETED, total, total, 0);
                return;
            }
            report(pack, AssetPackStatus.PENDING, total, 0, 0);
            delete(part);
            byte[] block = new byte[BLOCK];
            for (String file : files) {
                File out = new File(part, "assets/" + file);
                out.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(file); OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(block)) > 0; ) {
                        if (canceled.get()) {
                            os.close();
                            delete(part);
                            end(pack, canceled, AssetPackStatus.CANCELED, total, done, 0);
                            return;
                        }
                        os.write(block, 0, n);
                        done += n;
                        report(pack, AssetPackStatus.DOWNLOADING, total, done, 0);
                    }
                }
            }
            report(pack, AssetPackStatus.TRANSFERRING, total, done, 0);
            if (!part.renameTo(packDir(pack))) {
                throw new IOException("cannot move " + part + " to " + packDir(pack));
            }
            end(pack, canceled, AssetPackStatus.COMPLETED, total, done, 0);
        } catch (IOException e) {
            delete(part);
            end(pack, canceled, AssetPackStatus.FAILED, total, done, INTERNAL_ERROR);
        }
    }

    /** The last state of a delivery: it is no longer on its way. */
    private void end(String pack, AtomicBoolean canceled, int status, long total, long done, int errorCode) {
        running.remove(pack, canceled);
        report(pack, status, total, done, errorCode);
    }

    private void report(String pack, int status, long total, long done, int errorCode) {
        AssetPackState state = new AssetPackState(pack, status, total, done, errorCode);
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }

    /** The asset paths of the pack's files; none when the app ships no such pack. */
    private List<String> files(String dir) throws IOException {
        List<String> files = new ArrayList<>();
        if (dir.isEmpty()) {
            return files;
        }
        for (String name : context.getAssets().list(dir)) {
            String path = dir + "/" + name;
            String[] children = context.getAssets().list(path);
            if (children.length == 0) {
                files.add(path);
            } else {
                files.addAll(files(path));
            }
        }
        return files;
    }

    private long size(List<String> files) throws IOException {
        long size = 0;
        byte[] block = new byte[BLOCK];
        for (String file : files) {
            try (InputStream in = context.getAssets().open(file)) {
                for (int n; (n = in.read(block)) > 0; ) {
                    size += n;
                }
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
