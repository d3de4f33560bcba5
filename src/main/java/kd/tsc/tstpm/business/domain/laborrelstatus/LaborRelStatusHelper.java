/*
 * Thin wrappers over BaseHelper that create and insert labor relation status records in
 * tstpm_laborrelstatus, and load and update resume records in tstpm_stdrsm by id.
 */
package kd.tsc.tstpm.business.domain.laborrelstatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

public class LaborRelStatusHelper {
    public static DynamicObject generateLaborRelStatus(){
        return BaseHelper.createDynamicObject("tstpm_laborrelstatus");
    }

    public static void insertLaborRelStatus(DynamicObject laborRelStatus){
        BaseHelper.insert(laborRelStatus, "tstpm_laborrelstatus");
    }

    public static DynamicObject selectStdRsmById(Long stdRsmId){
        return BaseHelper.selectById(stdRsmId, "tstpm_stdrsm");
    }

    public static void updateStdRsm(DynamicObject stdRsm){
        BaseHelper.update(stdRsm, "tstpm_stdrsm");
    }
}
