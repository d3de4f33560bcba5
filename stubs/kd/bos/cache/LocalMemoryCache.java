// Stand-in for the host platform's local memory cache: objects by key, with the time to live of its settings.
package kd.bos.cache;

public class LocalMemoryCache {
    private final ExpiringMap entries;
    private final int timeout;

    LocalMemoryCache(CacheConfigInfo config) {
        this.entries = new ExpiringMap(config.getMaxItemSize());
        this.timeout = config.getTimeout();
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value, timeout);
    }
}
