// Replaces the remote "positionRuleServiceApi" of the product's app tspr: the positions' rules for assigning mailed resumes, on the store.
package kd.tsc.tspr.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;

/**
 * A rule (tspr_posrsmrule) gives a position a distribution mode and a keyword "position" or
 * "position、city" (the module joins them so). A mail-title rule (EMAIL) matches a delivery whose title position (and title city) are
 * those words; an attachment rule matches on the attachment position and city. A position bound to
 * mailboxes (tspr_posmailrel) takes only deliveries from those mailboxes. Closed positions (status "D")
 * take none.
 */
public class PositionRuleServiceApi {
    static final String RULE = "tspr_posrsmrule";
    static final String MAIL_RELATION = "tspr_posmailrel";
    private static final String COMMA = "、";

    private final HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper(RULE);
    private final HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PositionServiceApi.POSITION);
    private final HRBaseServiceHelper mailRelationHelper = new HRBaseServiceHelper(MAIL_RELATION);

    /** Adds the rule to an existing position; a rule the position has already is not added twice. */
    public BizResult<Long> addOneAfterPositionExist(Long positionId, RsmAssignTypeEnum distriMode, String keyword) {
        if (positionHelper.loadSingle(positionId) == null) {
            return BizResult.fail(ResManager.loadKDString("岗位不存在，无法保存分配规则。", "PositionRuleServiceApi_0",
                    "tsc-tspr-business"));
        }
        QFilter filter = new QFilter("position", "=", positionId);
        filter.and("distrimode", "=", distriMode.getCode());
        filter.and("keyword", "=", keyword);
        DynamicObject rule = ruleHelper.loadDynamicObject(filter);
        if (rule == null) {
            rule = ruleHelper.generateEmptyDynamicObject();
            rule.set("position", positionId);
            rule.set("distrimode", distriMode.getCode());
            rule.set("keyword", keyword);
            ruleHelper.saveOne(rule);
        }
        return BizResult.success(rule.getLong("id"));
    }

    /** The open positions one of whose rules matches the resume's delivery. */
    public List<Long> rsmAssignPositionAuto(AppResumeBo resumeBo) {
        DynamicObject delivery = resumeBo.getDelivery();
        long mailbox = delivery.getLong("emailsource_id");
        List<Long> positionIds = new ArrayList<>();
        for (DynamicObject rule : ruleHelper.query(new QFilter[0])) {
            long positionId = rule.getLong("position_id");
            if (positionIds.contains(positionId) || !matches(rule, delivery)) {
                continue;
            }
            DynamicObject position = positionHelper.loadSingle(positionId);
            if (position == null || "D".equals(position.getString("positionstatus")) || !takesMailbox(positionId, mailbox)) {
                continue;
            }
            positionIds.add(positionId);
        }
        return positionIds;
    }

    private static boolean matches(DynamicObject rule, DynamicObject delivery) {
        String prefix = RsmAssignTypeEnum.EMAIL.getCode().equals(rule.getString("distrimode")) ? "title" : "attach";
        String[] words = rule.getString("keyword").split(COMMA, 2);
        return words[0].equals(delivery.getString(prefix + "position"))
                && (words.length == 1 || words[1].equals(delivery.getString(prefix + "city")));
    }

    private boolean takesMailbox(long positionId, long mailbox) {
        DynamicObject[] relations = mailRelationHelper.query(new QFilter("position", "=", positionId).toArray());
        if (relations.length == 0) {
            return true;
        }
        for (DynamicObject relation : relations) {
            if (relation.getLong("mailinfo_id") == mailbox) {
                return true;
            }
        }
        return false;
    }
}
