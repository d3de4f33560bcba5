/*
 * Gives static access to the "tstpm_rsm" entity through one shared service helper, for creating an
 * empty resume object and loading a single one by id.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ResumeModelHelper {

    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tstpm_rsm");

    public static DynamicObject generateEmptyDynamicObject() {
        return RSM_HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject queryOneById(Long id) {
        return RSM_HELPER.loadSingle(id);
    }

    private ResumeModelHelper() {

    }
}
