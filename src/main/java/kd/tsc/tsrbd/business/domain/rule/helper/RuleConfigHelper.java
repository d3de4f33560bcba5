/*
 * Loads auto-rule configuration records (tsrbd_autorule) by number, or the enabled record for a
 * business app and scene. Both lookups go through a QFilter on the cached HR base service helper
 * and return one DynamicObject from loadDynamicObject.
 */
package kd.tsc.tsrbd.business.domain.rule.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 自动规则配置（tsrbd_autorule）：编码、业务应用 bizapp、规则场景 scene、启用 enable，
 * 以及命中后的执行方式：subjectkey（入参中作为处理对象的键）、handlerclass 与 handlermethod
 * （处理类全名与方法名，方法入参为 处理对象 与 结果对象数组）。
 */
public class RuleConfigHelper {

    public static final String ENTITY_AUTO_RULE = "tsrbd_autorule";

    private RuleConfigHelper() {
    }

    public static DynamicObject getRuleConfigByNumber(String number) {
        // The lookup by number does not check enable, so it can also return a disabled config.
        QFilter filter = new QFilter("number", "=", number);
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_AUTO_RULE).loadDynamicObject(filter);
    }

    /**
     * 业务应用在某个场景下启用的规则配置，没有时返回 null
     */
    public static DynamicObject getRuleConfig(String bizApp, String sceneNumber) {
        QFilter filter = new QFilter("bizapp", "=", bizApp);
        filter.and("scene", "=", sceneNumber);
        filter.and("enable", "=", Boolean.TRUE);
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_AUTO_RULE).loadDynamicObject(filter);
    }
}
