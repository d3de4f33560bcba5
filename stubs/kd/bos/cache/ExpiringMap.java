// Stand-in for the host platform's cache storage: entries that expire after their time to live.
package kd.bos.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Entries kept in insertion order; an expired entry reads as absent and is dropped. */
class ExpiringMap {
    private final Map<String, Object[]> entries = new LinkedHashMap<>();
    private final int maxSize;

    ExpiringMap(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Puts a value that lives ttlSeconds (none when ttlSeconds is 0 or less). */
    synchronized void put(String key, Object value, long ttlSeconds) {
        long expiry = ttlSeconds > 0 ? System.currentTimeMillis() + ttlSeconds * 1000L : Long.MAX_VALUE;
        entries.remove(key);
        entries.put(key, new Object[]{value, expiry});
        if (maxSize > 0 && entries.size() > maxSize) {
            Iterator<String> oldest = entries.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
    }

    synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    synchronized void remove(String key) {
        entries.remove(key);
    }
}
