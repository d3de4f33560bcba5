/*
 * Hands out calculation services by detail entity number. Each service it creates is kept in a
 * shared local memory cache under region TSC_CALCULATE_SERVICE, so later calls for the same number
 * reuse it while the cache holds it.
 */
package kd.tsc.tstpm.business.domain.stdrsm.factory;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.tsc.tsrbs.common.utils.CacheUtils;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.CalculateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.EduCalculateServiceImpl;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.WorkCalculateServiceImpl;

public class CalculateFactory {

    private static final String REGION = "TSC_CALCULATE_SERVICE";
    private static final String TYPE = "BASE_DATA";

    /**
     * 创建计算服务
     */
    public static CalculateService createCalculateExample(String entryNumber) {
        // 获取本地缓存
        CacheConfigInfo configInfo = CacheUtils.getCacheConfigInfo();
        LocalMemoryCache localCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(REGION, TYPE, configInfo);
        // 从缓存拿出对应的服务
        Object service = localCache.get(entryNumber);
        // On a cache miss a new instance is built and stored, so the first call for
        // tstpm_stdeduexp creates an EduCalculateServiceImpl and the next call returns that same
        // object.
        if (null == service) {
            // 获取所需实例
            service = getCalculateService(entryNumber);
            // 放入缓存
            localCache.put(entryNumber, service);
        }

        return (CalculateService) service;
    }

    /**
     * 获取计算服务
     *
     * @param entryNumber 不同的明细标识
     * @return 返回计算服务
     */
    private static CalculateService getCalculateService(String entryNumber) {
        CalculateService service = null;
        switch (entryNumber) {
            // 教育经历
            case "tstpm_stdeduexp":
                service = new EduCalculateServiceImpl();
                break;
            // 工作经历
            case "tstpm_stdworkexp":
                service = new WorkCalculateServiceImpl();
                break;
            // Any number other than the education and work entries yields null.
            default:
                break;
        }

        return service;
    }

}
