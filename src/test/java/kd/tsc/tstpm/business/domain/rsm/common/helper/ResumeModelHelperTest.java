package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class ResumeModelHelperTest extends StoreTestBase {

    @Test
    void submittedResumesAreMadeAndRead() {
        DynamicObject rsm = ResumeModelHelper.generateEmptyDynamicObject();
        assertEquals("tstpm_rsm", rsm.getDataEntityType().getName());
        rsm.set("fullname", "Li Lei");
        rsm.set("currentresidence", "Harbin");
        new HRBaseServiceHelper("tstpm_rsm").saveOne(rsm);
        DynamicObject read = ResumeModelHelper.queryOneById(rsm.getLong("id"));
        assertEquals("Li Lei", read.getString("fullname"));
        assertEquals("Harbin", read.getString("currentresidence"));
        assertNull(ResumeModelHelper.queryOneById(404L));
    }
}
