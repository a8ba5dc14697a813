package app.cache;

/**
 * Immutable pair of a string and a creation time, both fixed at construction.
 */
public final class CacheEntry {
    public final String app;
    public final long mCreateTime;

    public CacheEntry(String str, long j) {
        this.app = str;
        this.mCreateTime = j;
    }
}
