/*
 * Holds one shared ARFRsmHelper bound to the "tstpm_arfrsm" entity, returned by getInstance. The
 * nested holder class delays creating it until first use.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper.arf;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ARFRsmHelper extends HRBaseServiceHelper {

    public ARFRsmHelper(String entityName) {
        super(entityName);
    }

    public static ARFRsmHelper getInstance() {
        return Instance.HELPER;
    }

    private static class Instance {

        private static final ARFRsmHelper HELPER = new ARFRsmHelper("tstpm_arfrsm");
    }
}
