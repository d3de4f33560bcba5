/*
 * Checks view permission against the talent resume entity tstpm_srrsm.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

/**
 * 人才简历（tstpm_srrsm）的权限校验
 */
public class RsmCheckPerm extends CheckPerm {

    @Override
    protected String getEntityNumber() {
        return "tstpm_srrsm";
    }
}
