/*
 * Decides whether a talent resume is eliminated by the enabled screening rules of a position. It
 * loads the rules, loads the resume once, and asks RuleConditionHelper whether a rule's condition
 * entries match that resume.
 */
package kd.tsc.tsrbd.business.domain.cfgresurule.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConditionHelper;

/**
 * 简历筛选规则（tsrbd_cfgresurule）：职位 position、启用 enable、淘汰条件分录 conditionentry
 * （fieldpath、operator、value，在人才简历 tstpm_srrsm 上取值，见 RuleConditionHelper）。
 */
public class CfgResumeRuleHelper {

    private CfgResumeRuleHelper() {
    }

    /**
     * 简历是否满足职位某条启用规则的全部淘汰条件；没有条件的规则不淘汰
     *
     * @param rsmId      人才简历id
     * @param positionId 职位id
     */
    public static boolean isCandidateEliminated(Long rsmId, Long positionId) {
        QFilter filter = new QFilter("position", "=", positionId);
        filter.and("enable", "=", Boolean.TRUE);
        DynamicObject[] rules = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_cfgresurule").query(new QFilter[]{filter});
        // With no enabled rule for the position, the answer is false and the resume is never
        // loaded.
        if (rules.length == 0) {
            return false;
        }
        DynamicObject rsm = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm").loadSingle(rsmId);
        // A resume id that loads nothing counts as not eliminated.
        if (rsm == null) {
            return false;
        }
        for (DynamicObject rule : rules) {
            DynamicObjectCollection conditions = rule.getDynamicObjectCollection("conditionentry");
            // One matching rule is enough. A rule with an empty condition list is skipped, so it
            // can never eliminate anyone.
            if (!conditions.isEmpty() && RuleConditionHelper.isMatch(conditions, rsm)) {
                return true;
            }
        }
        return false;
    }
}
