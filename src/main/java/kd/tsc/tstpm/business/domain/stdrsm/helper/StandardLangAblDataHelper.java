/*
 * Updates language-ability rows of standard talent records and loads them by id, through one
 * HRBaseServiceHelper bound to "tstpm_stdlangabl".
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>语言能力 StandardLangAblDataHelper</p>
 */
public class StandardLangAblDataHelper {

    private static HRBaseServiceHelper LANG_HELPER = new HRBaseServiceHelper("tstpm_stdlangabl");

    private StandardLangAblDataHelper() {
    }

    public static void updateOne(DynamicObject dyObj){
        LANG_HELPER.updateOne(dyObj);
    }

    /**
     * 根据id查询语言能力信息
     * 
     * @param langId
     * @return
     */
    public static DynamicObject findStdEduExp(Long langId){
        QFilter qFilter = new QFilter("id", QCP.equals, langId);
        return LANG_HELPER.loadDynamicObject(qFilter);
    }

}
