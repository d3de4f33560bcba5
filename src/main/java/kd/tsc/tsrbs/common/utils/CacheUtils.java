/*
 * Builds the local cache settings shared by callers.
 */
package kd.tsc.tsrbs.common.utils;

import kd.bos.cache.CacheConfigInfo;

/**
 * 缓存工具。
 */
public class CacheUtils {

    /** 本地缓存项的存活时间（秒） */
    private static final int TIMEOUT_SECONDS = 3600;

    /** 本地缓存最多保存的项数 */
    private static final int MAX_ITEM_SIZE = 1000;

    private CacheUtils() {
    }

    /**
     * 本地内存缓存的配置：缓存项一小时后失效，最多保存1000项。
     */
    public static CacheConfigInfo getCacheConfigInfo() {
        // A new object on each call, so a caller that changes its copy does not change the
        // settings other callers get.
        CacheConfigInfo configInfo = new CacheConfigInfo();
        configInfo.setTimeout(TIMEOUT_SECONDS);
        configInfo.setMaxItemSize(MAX_ITEM_SIZE);
        return configInfo;
    }
}
