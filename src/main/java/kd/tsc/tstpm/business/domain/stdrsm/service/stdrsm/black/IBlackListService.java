/*
 * Blacklist variant of the status service. It changes rows that are EFFECTING or already
 * BLACK_LIST, recovers BLACK_LIST rows to EFFECTING, and logs a join or remove operation after
 * each save. This class never sets dataStatusEnum, so it does not stamp or clear the deletion
 * time.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class IBlackListService extends AbstractResumeStatusService {


    @Override
    public boolean validateStatusChange(Long stdRsmId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper (entryNumber);
        DynamicObject rsm = helper.loadSingle (stdRsmId);
        // True only when the row loaded by this id currently has the BLACK_LIST status.
        return rsm.getString ("datastatus").equals (ResumeHisDataStatusEnum.BLACK_LIST.getStatus ());
    }

    @Override
    protected ResumeHisDataStatusEnum[] getChangeStatus() {
        return new ResumeHisDataStatusEnum[]{ResumeHisDataStatusEnum.EFFECTING, ResumeHisDataStatusEnum.BLACK_LIST};
    }
    @Override
    protected ResumeHisDataStatusEnum getRecoverStatusEnum() {
        // This also makes changeResumeStatus write BLACK_LIST and copy the addition source, reason
        // and time from the blacklist record.
        return ResumeHisDataStatusEnum.BLACK_LIST;
    }

    @Override
    void afterStatusChangeResume(DynamicObject[] rsmDys) {
        rsmOpRecordService.commonOpRecord (rsmDys, OpDefEnum.JOIN_BLACKLIST);
    }

    @Override
    void afterRecoverResume(DynamicObject[] rsmDys) {
        rsmOpRecordService.commonOpRecord (rsmDys, OpDefEnum.REMOVE_BLACKLIST);
    }
}
