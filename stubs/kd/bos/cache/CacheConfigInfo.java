// Stand-in for the host platform's cache settings: time to live and size of a local cache.
package kd.bos.cache;

public class CacheConfigInfo {
    private int timeout;
    private int maxItemSize;

    /** Seconds an entry lives; 0 keeps it until it is removed. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Most entries kept (the oldest go first); 0 sets no limit. */
    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }
}
