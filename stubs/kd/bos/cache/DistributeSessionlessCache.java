// Stand-in for the host platform's shared cache: strings by key, each with its own time to live.
package kd.bos.cache;

public class DistributeSessionlessCache {
    private final ExpiringMap entries = new ExpiringMap(0);

    DistributeSessionlessCache() {
    }

    /** Keeps the value for timeoutSeconds. */
    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, value, timeoutSeconds);
    }

    public String get(String key) {
        return (String) entries.get(key);
    }

    public void remove(String key) {
        entries.remove(key);
    }
}
