package kd.tsc.tsrbd.business.domain.rule;

/**
 * 规则引擎调用
 */
public interface RuleModal {

    /**
     * 按上下文的规则配置（场景）与BU，对每个入参逐一判断场景下的策略，命中的策略结果写回上下文。
     *
     * @param context 批处理上下文
     */
    void batchCallRuleEngine(BatchRuleContext context);
}
