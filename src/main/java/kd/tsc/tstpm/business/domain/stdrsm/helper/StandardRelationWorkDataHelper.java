/*
 * Updates relation-work rows of standard talent records and loads one by its primary key, through
 * one HRBaseServiceHelper bound to "tstpm_stdrelationwork".
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>TsrStdRelationWork DataHelper</p>
 */
public class StandardRelationWorkDataHelper {

    private static HRBaseServiceHelper RELATION_HELPER = new HRBaseServiceHelper("tstpm_stdrelationwork");

    private StandardRelationWorkDataHelper() {
    }

    public static void updateOne(DynamicObject stdRelationWork){
        RELATION_HELPER.updateOne(stdRelationWork);
    }

    /**
     * Builds an id filter and loads the single matching row as a complete object.
     */
    public static DynamicObject findStdRelationWork(Long relationId){
        QFilter qFilter = new QFilter("id", QCP.equals, relationId);
        return RELATION_HELPER.loadDynamicObject(qFilter);
    }

}
