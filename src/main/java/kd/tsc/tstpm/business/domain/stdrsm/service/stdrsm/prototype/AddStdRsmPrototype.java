/*
 * Builds a brand-new standard resume from a resume. It copies every shared field, then assigns a
 * fresh identity, a rule-generated number, the effecting status, and the creator and modifier
 * audit fields.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.prototype;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 新增标准简历原型：由简历生成一份新的标准简历
 */
public class AddStdRsmPrototype extends AbstractStdRsmPrototype {

    /**
     * 把简历字段填入 target 并返回 target。新标准简历自成一组（mid、boid 都是自己的 id），编号按编码规则生成，状态为生效中
     */
    @Override
    public DynamicObject clone(DynamicObject src, DynamicObject target) {
        // onlyFilled is false because the target is new, so every shared field is copied even when
        // empty.
        copyResumeFields(src, target, false);
        // The entity name drives both id generation and the code rule.
        String entryNumber = target.getDataEntityType().getName();
        // One generated id serves as id, boid and mid, so the new record is its own business
        // object and heads its own group.
        long id = ORM.create().genLongId(entryNumber);
        target.set("id", id);
        target.set("boid", id);
        target.set("mid", id);
        target.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        // The code rule receives the filled target, so the number is generated only after the
        // fields and id are set.
        target.set("number", CodeRuleServiceHelper.getNumber(entryNumber, target, null));
        // One timestamp and one user are used for both the create and modify audit fields.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        long userId = RequestContext.get().getCurrUserId();
        target.set("creator", userId);
        target.set("createtime", now);
        target.set("modifier", userId);
        target.set("modifytime", now);
        return target;
    }
}
