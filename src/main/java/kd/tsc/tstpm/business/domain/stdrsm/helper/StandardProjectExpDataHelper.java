/*
 * Loads project-experience rows of standard talent records, either all rows for a list of record
 * ids or one row by its primary key, through one shared HRBaseServiceHelper bound to
 * "tstpm_stdprjexp".
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>TsrStdProjectExp DataHelper</p>
 */
public class StandardProjectExpDataHelper {

    private static HRBaseServiceHelper PRJ_HELPER = new HRBaseServiceHelper("tstpm_stdprjexp");

    public static DynamicObject[] findStdPrjExps(List<Long> stdRsmIds){
        // Matches every project row whose stdrsm is in the list and loads them as complete
        // objects.
        QFilter qFilter = new QFilter("stdrsm", QCP.in, stdRsmIds);
        return PRJ_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public static DynamicObject findStdPrjExp(Long prjId){
        QFilter qFilter = new QFilter("id", QCP.equals, prjId);
        return PRJ_HELPER.loadDynamicObject(qFilter);
    }

}
