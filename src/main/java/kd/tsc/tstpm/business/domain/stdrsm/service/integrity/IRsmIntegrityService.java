/*
 * Sets up completeness for a resume whose data is in tstpm_srrsm and its entries. Its weight
 * configs are found through the matching standard resume entities, and its entry rows are loaded
 * by the rsm field.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import kd.bos.orm.query.QFilter;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;

/**
 * 简历（tstpm_srrsm 及其分录）完整度，按对应的标准简历实体取权重配置
 */
public class IRsmIntegrityService extends AbstractResumeIntegrityService {

    public IRsmIntegrityService() {
        setMainEntryNumber("tstpm_srrsm");
        // The entry list must be in the same order as the standard resume list from ResumeMapping,
        // since getEntryNumber maps the two by position.
        setEntryNumberList(ResumeMapping.getRsmEntryNumbers("tstpm_rsm"));
    }

    /**
     * 主实体对应标准简历；分录按 ResumeMapping 中两组分录实体的位置一一对应，如 tstpm_srrsmworkexp 对应 tstpm_stdworkexp
     */
    @Override
    protected String getEntryNumber(String entryNumber) {
        if (mainEntryNumber.equals(entryNumber)) {
            return "tstpm_stdrsm";
        }
        // Maps by index: the third entity in the tstpm_rsm list maps to the third in the
        // tstpm_stdrsm list; an entity in neither gives index -1 and get throws.
        return ResumeMapping.getRsmEntryNumbers("tstpm_stdrsm").get(entryNumberList.indexOf(entryNumber));
    }

    @Override
    protected QFilter getEntryNumberQFilter(Long resumeId) {
        // Entry rows belong to a resume through its rsm field.
        return new QFilter("rsm", "=", resumeId);
    }
}
