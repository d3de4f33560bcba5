/*
 * Hands out one shared IAutoRuleService created when the class loads, and every caller gets that
 * same instance.
 */
package kd.tsc.tsrbd.business.domain.rule.service;

/**
 * 自动规则服务工厂
 */
public class AutoRuleFactory {

    private static final AutoRuleService DEFAULT_SERVICE = new IAutoRuleService();

    private AutoRuleFactory() {
    }

    public static AutoRuleService getDefaultAutoRuleService() {
        return DEFAULT_SERVICE;
    }
}
