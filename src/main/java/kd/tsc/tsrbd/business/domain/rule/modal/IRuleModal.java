/*
 * Runs the rule engine on a BatchRuleContext: it reads the config, BU number and inputs from the
 * context and writes RuleResult entries back into it. Policies come from the config's scene in
 * number order and are filtered by BU through RuleBizHelper.isPolicyOfBu. Each input map is then
 * tested against the policy's conditionentry rows with RuleConditionHelper. Results are therefore
 * ordered by policy, then by input.
 */
package kd.tsc.tsrbd.business.domain.rule.modal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.business.domain.rule.BatchRuleContext;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;
import kd.tsc.tsrbd.business.domain.rule.RuleResult;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConditionHelper;

/**
 * 规则引擎：取规则配置场景下启用且适用于BU的策略，逐个入参判断策略条件，每个命中的（入参, 策略）记一条结果。
 */
public class IRuleModal implements RuleModal {

    private static final Log LOG = LogFactory.getLog(IRuleModal.class);

    @Override
    public void batchCallRuleEngine(BatchRuleContext context) {
        // Results are cleared first, so a reused context never keeps hits from an earlier run,
        // even when this method returns early.
        context.clearRuleResults();
        DynamicObject ruleConfig = context.getAutoRulesConfig();
        List<Map<String, Object>> inputParamList = context.getInputParamList();
        if (ruleConfig == null || inputParamList == null || inputParamList.isEmpty()) {
            LOG.info("IRuleModal.batchCallRuleEngine: no rule config or no input, nothing evaluated");
            return;
        }
        String sceneNumber = ruleConfig.getString("scene");
        for (DynamicObject policy : RuleBizHelper.queryRulePolicyListBySceneNumber(sceneNumber)) {
            if (!RuleBizHelper.isPolicyOfBu(policy, context.getBuNumber())) {
                continue;
            }
            // A policy's result records are loaded once, on its first hit, and that same list is
            // shared by every RuleResult of the policy. A policy that matches no input triggers no
            // load.
            List<DynamicObject> results = null;
            for (Map<String, Object> input : inputParamList) {
                if (RuleConditionHelper.isMatch(policy.getDynamicObjectCollection("conditionentry"), input)) {
                    if (results == null) {
                        results = RuleBizHelper.getPolicyResults(policy);
                    }
                    context.addRuleResult(new RuleResult(input, results));
                }
            }
        }
        LOG.info("IRuleModal.batchCallRuleEngine: scene[{}], bu[{}], inputs[{}], hits[{}]", sceneNumber,
                context.getBuNumber(), inputParamList.size(), context.getRuleResults().size());
    }
}
