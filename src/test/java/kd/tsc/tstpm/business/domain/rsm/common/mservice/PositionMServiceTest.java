package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.StoreTestBase;

/** PositionMService and PositionResumeRuleMService reaching the recruiting app's position services. */
class PositionMServiceTest extends StoreTestBase {

    @Test
    void positionsAndTheirResumeRules() {
        DynamicObject java = save("tspr_position", "name", "Java", "adminorg", ORG_ID);
        DynamicObject go = save("tspr_position", "name", "Go", "adminorg", ORG_ID + 1);
        for (int i = 0; i < 3; i++) {
            save("tspr_appfile", "position", java.getLong("id"));
        }
        PositionMService.updateCandidateNumByPositionId(java.getLong("id"), 3L);
        assertEquals(3L, new HRBaseServiceHelper("tspr_position").loadSingle(java.getPkValue()).getLong("candidatenum"));
        assertThrows(TSCBizException.class, () -> PositionMService.updateCandidateNumByPositionId(404L, 1L));
        assertEquals("Go", PositionMService.queryOneByPositionId(go.getLong("id")).getString("name"));
        assertFalse(PositionMService.hasPositionPerm(java.getLong("id")));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tspr_position", "view");
        assertTrue(PositionMService.hasPositionPerm(java.getLong("id")));
        assertEquals(Arrays.asList(java.getLong("id")), PositionMService.getHashPermPositionIds());

        assertTrue(PositionResumeRuleMService.addOneAfterPositionExist(java.getLong("id"), RsmAssignTypeEnum.EMAIL,
                "Java").isSuccess());
        assertFalse(PositionResumeRuleMService.addOneAfterPositionExist(404L, RsmAssignTypeEnum.EMAIL, "Java")
                .isSuccess());
        AppResumeBo mailed = new AppResumeBo(row("tstpm_srrsm"), row("tstpm_srrdelivery", "titleposition", "Java"));
        assertEquals(Arrays.asList(java.getLong("id")), PositionResumeRuleMService.rsmAssignPositionAuto(mailed));
        mailed.getDelivery().set("titleposition", "C#");
        assertTrue(PositionResumeRuleMService.rsmAssignPositionAuto(mailed).isEmpty());
    }
}
