/*
 * Looks up mailbox configuration records of the tsrbd_cfgmail entity through the shared per-entity
 * service helper.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 收取简历的邮箱配置（tsrbd_cfgmail）
 */
public class EmailInfoServiceHelper {

    public static final String ENTITY_CFG_MAIL = "tsrbd_cfgmail";

    private EmailInfoServiceHelper() {
    }

    /**
     * Returns the full records that match all filters; the array is handed to the helper's query
     * unchanged.
     */
    public static DynamicObject[] getEmailInfo(QFilter[] filters) {
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_CFG_MAIL).query(filters);
    }
}
