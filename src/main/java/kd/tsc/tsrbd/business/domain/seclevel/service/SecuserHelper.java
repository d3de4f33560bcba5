/*
 * Reads security levels. A user's level on a page comes from the tsrbd_secuser row matched on both
 * user and page, and a level record can be loaded by its own id from tsrbd_securitylevel.
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 人员密级（tsrbd_secuser）：用户 user、页面 page、密级 seclevel（tsrbd_securitylevel：编码、名称、序号 index，
 * 序号越小密级越高，0 表示不涉密）
 */
public class SecuserHelper {

    private static final String ENTITY_SECURITY_LEVEL = "tsrbd_securitylevel";

    private SecuserHelper() {
    }

    /**
     * 用户在页面上的密级，未设置时返回 null
     */
    public static DynamicObject queryUserSecurityLevel(long userId, Long pagePkId) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and("page", "=", pagePkId);
        DynamicObject secUser = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_secuser").loadDynamicObject(filter);
        // When no row matches, the result is null; otherwise the seclevel reference is returned as
        // it is stored on the row.
        return secUser == null ? null : secUser.getDynamicObject("seclevel");
    }

    public static DynamicObject getSecurityLevel(long securityLevelId) {
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_SECURITY_LEVEL).loadSingle(securityLevelId);
    }
}
