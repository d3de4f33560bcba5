/*
 * Reads and writes standard work-experience entries in the "tstpm_stdworkexp" entity. Entries are
 * looked up by their own id or by their owning standard resume through the "stdrsm" field. The
 * entry flagged as the most recent can be read, and single entries can be checked for existence or
 * written back. Every method shares WORK_HELPER except queryWorkExpByStdRsmId, which builds its
 * own helper for the same entity.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardWorkExpDataHelper {

    private static HRBaseServiceHelper WORK_HELPER = new HRBaseServiceHelper("tstpm_stdworkexp");

    /**
     * 根据id加载标准工作经历
     *
     * @param id
     * @return
     */
    public static DynamicObject loadSingleById(long id) {
        return WORK_HELPER.loadSingle(id);
    }

    /**
     * 查询最近一段工作经历
     *
     * @param stdRsmId 标准简历Id
     * @return 工作经历实体
     */
    public static DynamicObject queryRecentWorkExp(Long stdRsmId) {
        QFilter qFilter = new QFilter("stdrsm", "=", stdRsmId);
        // Selects the entry flagged as most recent work, and only the four listed fields are
        // filled.
        qFilter.and("isrecwork", "=", "1");
        String selectProperties = "companyname, positionname, isrecwork, city";
        return WORK_HELPER.queryOne(selectProperties, qFilter);
    }

    public static DynamicObject[] queryWorkExpByStdRsmId(Long stdRsmId) {
        QFilter qFilter = new QFilter("stdrsm", "=", stdRsmId);
        // A fresh helper for the same entity as WORK_HELPER.
        HRBaseServiceHelper stdWorkExpServiceHelper = new HRBaseServiceHelper("tstpm_stdworkexp");
        // Returns complete objects for every entry of the resume.
        return stdWorkExpServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    public static void updateOne(DynamicObject stdWorkExp) {
        WORK_HELPER.updateOne(stdWorkExp);
    }

    @SuppressWarnings("squid:S2095")
    private StandardWorkExpDataHelper() {
    }

    /**
     * 查询标准工作经历信息
     *
     * @param stdRsmIds
     * @return
     */
    public static DynamicObject[] findStdWordExps(List<Long> stdRsmIds) {
        QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIds);
        // Returns the entries of all the listed resumes together in one array; callers group them
        // by "stdrsm" if needed.
        return WORK_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 查询标准工作经验信息
     *
     * @param workId 工作经验id
     * @return
     */
    public static DynamicObject findStdWorkExp(Long workId) {
        QFilter qFilter = new QFilter("id", "=", workId);
        return WORK_HELPER.loadDynamicObject(qFilter);
    }

    /**
     * 校验数据是否存在
     *
     * @param workId 工作经验id
     * @return
     */
    public static boolean isExists(Long workId) {
        // Checks by primary key only.
        return WORK_HELPER.isExists(workId);
    }
}
