/*
 * Checks view permission against the application registration form entity tstpm_srscarfmarfrsm.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

/**
 * 应聘登记表（tstpm_srscarfmarfrsm）的权限校验
 */
public class ARFRCheckPerm extends CheckPerm {

    @Override
    protected String getEntityNumber() {
        return "tstpm_srscarfmarfrsm";
    }
}
