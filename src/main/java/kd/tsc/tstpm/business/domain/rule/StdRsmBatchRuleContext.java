/*
 * Carries the rule engine's batch results when standard resumes go into talent pools, and picks
 * out the talent pools among them.
 */
package kd.tsc.tstpm.business.domain.rule;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.rule.BatchRuleContext;

/**
 * 标准简历入人才库的规则引擎批处理上下文
 */
public class StdRsmBatchRuleContext extends BatchRuleContext {

    private static final long serialVersionUID = -2906518137265476915L;

    /**
     * 人才库实体
     */
    private static final String TALENT_POOL = "tstpm_talentpoolmgt";

    /**
     * 最近一次引擎调用命中的人才库，按命中顺序，同一人才库只出现一次
     */
    public List<DynamicObject> getTalentPoolResult() {
        // Keeps only result objects whose entity name is tstpm_talentpoolmgt, in the order
        // getResultObjects returns them; objects of any other entity are dropped.
        return getResultObjects().stream()
                .filter(dy -> TALENT_POOL.equals(dy.getDataEntityType().getName()))
                .collect(Collectors.toList());
    }
}
