/*
 * Immutable pair of a record string and its creation time.
 */
package app.cache;

public final class CacheEntry {
    public final String record;
    public final long mCreateTime;

    public CacheEntry(String record, long createTime) {
        this.record = record;
        this.mCreateTime = createTime;
    }
}
