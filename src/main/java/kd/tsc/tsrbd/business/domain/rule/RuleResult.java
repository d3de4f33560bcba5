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

    private final int inputIndex;

    private final Map<String, Object> input;

    private final DynamicObject policy;

    private final List<DynamicObject> results;

    public RuleResult(int inputIndex, Map<String, Object> input, DynamicObject policy, List<DynamicObject> results) {
        this.inputIndex = inputIndex;
        this.input = input;
        this.policy = policy;
        this.results = results;
    }

    /**
     * 入参在入参列表中的下标
     */
    public int getInputIndex() {
        return inputIndex;
    }

    public Map<String, Object> getInput() {
        return input;
    }

    /**
     * 命中的策略（tsrbd_rulepolicy）
     */
    public DynamicObject getPolicy() {
        return policy;
    }

    /**
     * 策略的结果对象（策略 resultentity 实体中 resultentry 所列的数据）
     */
    public List<DynamicObject> getResults() {
        return results;
    }
}
