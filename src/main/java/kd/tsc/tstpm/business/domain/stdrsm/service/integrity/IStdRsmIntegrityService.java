/*
 * Sets up completeness for a standard resume version: configs are keyed by the standard resume
 * entities themselves, and entry rows are loaded by the stdrsm field.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import kd.bos.orm.query.QFilter;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;

/**
 * 标准简历完整度：按版本id计算，主实体取该版本，分录取挂在该版本上的数据
 */
public class IStdRsmIntegrityService extends AbstractResumeIntegrityService {

    public IStdRsmIntegrityService() {
        setMainEntryNumber("tstpm_stdrsm");
        setEntryNumberList(ResumeMapping.getRsmEntryNumbers("tstpm_stdrsm"));
    }

    /**
     * 标准简历的实体即为权重配置的实体
     */
    @Override
    protected String getEntryNumber(String entryNumber) {
        // No mapping needed, since the data entities are the ones the weight configs use.
        return entryNumber;
    }

    @Override
    protected QFilter getEntryNumberQFilter(Long resumeId) {
        // Entry rows belong to a version through the stdrsm field, so the id passed in is a
        // version id.
        return new QFilter("stdrsm", "=", resumeId);
    }
}
