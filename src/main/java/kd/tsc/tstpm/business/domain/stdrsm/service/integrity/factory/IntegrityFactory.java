/*
 * Picks the completeness service for a resume type and the weight rule for an entity. A new
 * service object comes back on each call. The two weight rules are shared: the main-entity rule
 * for the standard resume main entity, the entry rule for every other key.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity.factory;

import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.IEntryResumeWeight;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.IMainResumeWeight;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.IRsmIntegrityService;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.IStdRsmIntegrityService;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.ResumeIntegrityService;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.ResumeWeight;

/**
 * 【关键点】简历完整度服务与权重的工厂
 */
public class IntegrityFactory {

    private static final String STD_RSM = "tstpm_stdrsm";

    private static final String RSM = "tstpm_rsm";

    /**
     * Created once and handed to every caller of getResumeWeight.
     */
    private static final ResumeWeight MAIN_WEIGHT = new IMainResumeWeight();

    private static final ResumeWeight ENTRY_WEIGHT = new IEntryResumeWeight();

    private IntegrityFactory() {
    }

    /**
     * 获取完整度服务：tstpm_stdrsm 为标准简历，tstpm_rsm 为简历；其他标识返回 null
     */
    public static ResumeIntegrityService getResumeIntegrityService(String resumeType) {
        if (STD_RSM.equals(resumeType)) {
            // A new instance per call, since each service keeps its own entity settings from its
            // constructor.
            return new IStdRsmIntegrityService();
        }
        if (RSM.equals(resumeType)) {
            return new IRsmIntegrityService();
        }
        // Callers must handle null for any other type, including null.
        return null;
    }

    /**
     * 获取权重规则：标准简历主实体按主实体规则，其余（分录实体）按分录规则
     *
     * @param stdRsmEntryNumber 标准简历实体标识
     */
    public static ResumeWeight getResumeWeight(String stdRsmEntryNumber) {
        // For example "tstpm_stdrsm" gives MAIN_WEIGHT, while "tstpm_stdworkexp" or null gives
        // ENTRY_WEIGHT.
        return STD_RSM.equals(stdRsmEntryNumber) ? MAIN_WEIGHT : ENTRY_WEIGHT;
    }
}
