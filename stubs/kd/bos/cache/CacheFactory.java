// Stand-in for the host platform's cache factory: one shared cache, and local caches by region and type.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final DistributeSessionlessCache distributeCache = new DistributeSessionlessCache();
    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return distributeCache;
    }

    /** The local cache of the region and type, made with the given settings the first time. */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
        return localCaches.computeIfAbsent(region + "/" + type, key -> new LocalMemoryCache(config));
    }
}
