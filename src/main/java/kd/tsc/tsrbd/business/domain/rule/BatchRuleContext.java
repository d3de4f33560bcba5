/*
 * Mutable carrier passed to RuleModal.batchCallRuleEngine. The caller sets the rule config, the BU
 * number and the input maps, and the engine appends one RuleResult per hit. getResultObjects then
 * flattens all hits into one list of distinct result objects.
 */
package kd.tsc.tsrbd.business.domain.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 规则引擎批处理上下文：规则配置（tsrbd_autorule）、BU编码、入参列表，以及引擎写回的命中结果。
 * 每个入参是 键 -> 对象 的映射，策略条件按 键 + 字段路径 取值。
 */
public class BatchRuleContext implements Serializable {

    private static final long serialVersionUID = 2517489336601459420L;

    private DynamicObject autoRulesConfig;

    private String buNumber;

    /**
     * Starts as an empty list, so the getter returns a list unless null is set explicitly.
     */
    private List<Map<String, Object>> inputParamList = new ArrayList<>();

    /**
     * Changed only through addRuleResult and clearRuleResults, so results pile up across calls
     * until they are cleared.
     */
    private final List<RuleResult> ruleResults = new ArrayList<>();

    public DynamicObject getAutoRulesConfig() {
        return autoRulesConfig;
    }

    public void setAutoRulesConfig(DynamicObject autoRulesConfig) {
        this.autoRulesConfig = autoRulesConfig;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<Map<String, Object>> getInputParamList() {
        // Returns the live list; a caller's changes affect the context.
        return inputParamList;
    }

    public void setInputParamList(List<Map<String, Object>> inputParamList) {
        this.inputParamList = inputParamList;
    }

    /**
     * 最近一次引擎调用的命中结果，每个（入参, 策略）一条
     */
    public List<RuleResult> getRuleResults() {
        // Also the live list, not a copy.
        return ruleResults;
    }

    public void addRuleResult(RuleResult ruleResult) {
        ruleResults.add(ruleResult);
    }

    public void clearRuleResults() {
        ruleResults.clear();
    }

    /**
     * 所有命中策略的结果对象，按命中顺序，同一实体同一id只保留一次
     */
    public List<DynamicObject> getResultObjects() {
        List<DynamicObject> objects = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (RuleResult ruleResult : ruleResults) {
            for (DynamicObject result : ruleResult.getResults()) {
                // Identity is entity name plus primary key; two hits that both yield
                // tstpm_srrsm#100 keep only the first object.
                String key = result.getDataEntityType().getName() + "#" + result.getPkValue();
                if (!keys.contains(key)) {
                    keys.add(key);
                    objects.add(result);
                }
            }
        }
        return objects;
    }
}
