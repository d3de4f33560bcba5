/*
 * Resolves which detail service and which page entry key belong to a resume entity number. Both
 * lookups first try the number directly and, failing that, translate it through ResumeMapping and
 * try again, so mapped entity numbers reach the same six services. The services are single shared
 * instances, and getInstance sets the resolved entry number on the one it returns.
 */
package kd.tsc.tstpm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.EduExpService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.IStdRsmService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.LangExpService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.PrjExpService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.RelationExpService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail.WorkExpService;

/**
 * 【关键点】不同分录服务的工厂
 */
public class ResumeDetailFactory {

    /**
     * 服务池
     */
    private static final Map<String, StdRsmDetailService> SERVICE = Maps.newHashMapWithExpectedSize(16);

    /**
     * Holds entity number to page entry key; the main resume maps to a single space rather than to
     * an entry key.
     */
    private static final Map<String, String> MAPPING = Maps.newHashMapWithExpectedSize(16);

    /**
     * 初始化工厂所获取的实例
     */
    static {
        SERVICE.put("tstpm_stdrsm", new IStdRsmService());
        SERVICE.put("tstpm_stdeduexp", new EduExpService());
        SERVICE.put("tstpm_stdworkexp", new WorkExpService());
        SERVICE.put("tstpm_stdprjexp", new PrjExpService());
        SERVICE.put("tstpm_stdlangabl", new LangExpService());
        SERVICE.put("tstpm_stdrelationwork", new RelationExpService());

        MAPPING.put("tstpm_stdrsm", " ");
        MAPPING.put("tstpm_stdeduexp", "eduentry");
        MAPPING.put("tstpm_stdworkexp", "workentry");
        MAPPING.put("tstpm_stdprjexp", "prjentry");
        MAPPING.put("tstpm_stdlangabl", "stdlangablentry");
        MAPPING.put("tstpm_stdrelationwork", "stdrelationentry");
    }

    private ResumeDetailFactory() {
    }

    /**
     * 获取服务实例
     *
     * @param entryNumber 分录标识
     * @return 分录服务
     */
    public static StdRsmDetailService getInstance(String entryNumber) {
        StdRsmDetailService service = SERVICE.get(entryNumber);

        if (null == service) {
            // 按简历映射转换分录标识
            Map<String, String> mapping = ResumeMapping.getResumeMapping();
            // The translated number replaces the argument, so the service below receives the
            // mapped number, not the caller's.
            entryNumber = mapping.get(entryNumber);
            service = SERVICE.get(entryNumber);
        }
        // Because the instance is shared, it keeps the entry number set here until the next
        // getInstance call changes it.
        service.setEntryNumber(entryNumber);
        return service;
    }

    /**
     * 获取某分录对应的页面标识
     *
     * @param entryNumber 分录标识
     */
    public static String getPageKey(String entryNumber) {
        String key = MAPPING.get(entryNumber);
        if (null == key) {
            Map<String, String> mapping = ResumeMapping.getResumeMapping();
            String number = mapping.get(entryNumber);
            key = MAPPING.get(number);
        }
        // An empty key is returned as null.
        return HRStringUtils.isEmpty(key) ? null : key;
    }
}
