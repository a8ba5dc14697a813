/*
 * Flushes the given CacheManager's store on whichever thread runs it.
 */
package app.cache;

public final class ManagerRunnable implements Runnable {
    public final CacheManager manager;

    public ManagerRunnable(CacheManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.manager.store.flush();
    }
}
