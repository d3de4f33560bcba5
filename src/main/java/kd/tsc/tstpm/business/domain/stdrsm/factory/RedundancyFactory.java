/*
 * Maps duplicate-detail entity numbers, taken from RedundancyEnum, to one shared redundancy
 * service each, built once when the class loads. getInstance is a plain map lookup, so keys not
 * registered in the static block return null.
 */
package kd.tsc.tstpm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tstpm.business.domain.stdrsm.enums.RedundancyEnum;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl.IEduRedundancyService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl.ILangAblRedundancyService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl.IWorkRedundancyService;

/**
 * 【关键点】重复明细数据服务
 */
public class RedundancyFactory {

    /**
     * 服务池
     */
    private static final Map<String, StdRsmRedundancyService> SERVICE = Maps.newHashMapWithExpectedSize(16);

    static {
        // Each service is a single instance shared by every caller of getInstance.
        SERVICE.put(RedundancyEnum.STD_RSM_EDU.getName(),  new IEduRedundancyService());
        SERVICE.put(RedundancyEnum.STD_RSM_WORK.getName(), new IWorkRedundancyService());
        SERVICE.put(RedundancyEnum.STD_RSM_LANG_ABL.getName(), new ILangAblRedundancyService());
    }

    /**
     * 获取服务实例
     *
     * @param entryNumber 分录标识
     * @return 重复明细数据服务
     */
    public static StdRsmRedundancyService getInstance(String entryNumber) {
        return SERVICE.get(entryNumber);
    }
}
