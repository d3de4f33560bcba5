/*
 * Immutable pairing of one input map with the result objects of one matched strategy, appended to
 * BatchRuleContext for each hit.
 */
package kd.tsc.tsrbd.business.domain.rule;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一个入参命中一条策略的结果
 */
public class RuleResult implements Serializable {

    private static final long serialVersionUID = -4470331867180262712L;

    private final Map<String, Object> input;

    private final List<DynamicObject> results;

    /**
     * Both references are stored as given, with no copy, so later changes a caller makes to the
     * map or list show through the getters.
     */
    public RuleResult(Map<String, Object> input, List<DynamicObject> results) {
        this.input = input;
        this.results = results;
    }

    public Map<String, Object> getInput() {
        return input;
    }

    /**
     * 策略的结果对象（策略 resultentity 实体中 resultentry 所列的数据）
     */
    public List<DynamicObject> getResults() {
        return results;
    }
}
