/*
 * Wraps one shared service helper on the tstpm_sharer entity and queries sharing records through
 * it, selecting only the talentpool field when no fields are given.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库共享人帮助类（tstpm_sharer：共享人user、人才库talentpool、共享时间shartime）
 */
public class TalentSharHelper {

    /**
     * 人才库共享人服务
     */
    private static final HRBaseServiceHelper SHARER_SERVICE_HELPER = new HRBaseServiceHelper("tstpm_sharer");

    private TalentSharHelper() {
    }

    /**
     * 查询共享记录
     *
     * @param queryFields 查询字段，为空时取人才库
     * @param filter      过滤条件
     * @param orderBys    排序
     * @return 共享记录
     */
    public static DynamicObject[] querySharPool(String queryFields, QFilter filter, String orderBys) {
        queryFields = queryFields == null ? "talentpool" : queryFields;
        // filter must not be null, because toArray is called on it; orderBys is passed through as
        // given.
        return SHARER_SERVICE_HELPER.query(queryFields, filter.toArray(), orderBys);
    }
}
