/*
 * Keeps one HRBaseServiceHelper per entity name for the whole JVM, and every service in this
 * module fetches its helper from here.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 按实体缓存数据服务：每个实体只创建一个 HRBaseServiceHelper，之后复用，可多线程共享。
 */
public class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>(64);

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityName) {
        // On a ConcurrentHashMap, computeIfAbsent runs the constructor at most once per name, even
        // under concurrent calls; a null name throws NullPointerException.
        return HELPERS.computeIfAbsent(entityName, HRBaseServiceHelper::new);
    }
}
