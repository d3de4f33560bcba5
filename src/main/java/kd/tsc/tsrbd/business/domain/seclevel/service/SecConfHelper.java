/*
 * Tells whether a page has security-level control switched on by checking for any enabled
 * tsrbd_secconf row with that page id. It only tests existence and loads no record, so several
 * enabled rows for one page still give true.
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 密级配置（tsrbd_secconf）：页面 page（SecConfPageEnum 的页面id）、启用 enable
 */
public class SecConfHelper {

    private SecConfHelper() {
    }

    /**
     * 页面是否启用了密级控制
     */
    public static boolean querySecurityConf(Long pagePkId) {
        QFilter filter = new QFilter("page", "=", pagePkId);
        filter.and("enable", "=", Boolean.TRUE);
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_secconf").isExists(filter);
    }
}
