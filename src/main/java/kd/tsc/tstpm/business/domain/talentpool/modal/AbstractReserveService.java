/*
 * Base for reserve services, holding the rule configuration and the business-unit numbers that a
 * subclass reads when it places a talent into pools. saveReserveRecord builds records through
 * getReserveTalentPoolList and saves them in one operation, then refreshes the talent's pool field
 * and modify time only when something saved. Callers set the rule config and add BU numbers before
 * reserving. Both live on the instance, so an instance serving several talents carries them over
 * until they are cleared.
 */
package kd.tsc.tstpm.business.domain.talentpool.modal;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConfigHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;

import org.apache.curator.shaded.com.google.common.collect.Lists;

public abstract class AbstractReserveService implements ReserveService {

    /**
     * 人才入库规则配置
     */
    protected DynamicObject ruleConfigDy;
    /**
     * Filled through addBuNumber; reserveTalentPool clears it once the rules have run for it.
     */
    protected List<String> buNumberList = Lists.newArrayListWithCapacity(16);

    public void setRuleConfigNumber(final String ruleConfigNumber) {
        // Must be called before a rule-based reserve, since the rule engine context and the email
        // BU lookup both read ruleConfigDy.
        this.ruleConfigDy = RuleConfigHelper.getRuleConfigByNumber(ruleConfigNumber);
    }

    /**
     * Saves one reserve record per pool first, then, when at least one was saved, updates the
     * talent's pool field and last-active time.
     */
    public void saveReserveRecord(final DynamicObject resume, final DynamicObject[] poolDys) {

        // Builds one unsaved record per pool; an empty pool array gives an empty list.
        List<DynamicObject> reserveDtList = getReserveTalentPoolList(resume, poolDys);
        OperationResult result = SaveServiceHelper.saveOperate("save", "tstpm_reservere", reserveDtList.toArray(new DynamicObject[0]), OperateOption.create());
        // 无储备保存成功，人才不变
        if (result.getSuccessPkIds().isEmpty()) {
            return;
        }

        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(resume.getLong("id"));
        // 更新标准人才的[人才库字段]
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        // 更新标准人才[最后活跃时间]
        StandardResumeDataHelper.updateModifyTime(Lists.newArrayList(candidateIds));

    }

    public List<DynamicObject> getReserveTalentPoolList(final DynamicObject resume, final DynamicObject[] poolDys) {
        int length = poolDys.length;
        List<DynamicObject> reserveDtList = new ArrayList<>(length);

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_reservere");
        // 获取相应的ID
        long[] reserveIds = ORM.create().genLongIds("tstpm_reservere", length);
        // ID索引
        int reserveIdIndex = 0;
        // 当前时间
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // Every record shares the same user and timestamp, and each one is marked ismerge "1".
        for (DynamicObject talentPoolDt : poolDys) {
            DynamicObject reserveRecordDt = helper.generateEmptyDynamicObject();
            reserveRecordDt.set("id", reserveIds[reserveIdIndex]);
            reserveRecordDt.set("creator", TSCRequestContext.getUserId());
            reserveRecordDt.set("createtime", nowTime);

            reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
            reserveRecordDt.set("modifytime", nowTime);

            reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
            reserveRecordDt.set("reservetime", nowTime);

            reserveRecordDt.set("talentpool", talentPoolDt);
            reserveRecordDt.set("stdrsm", resume);

            reserveRecordDt.set("ismerge", "1");
            reserveDtList.add(reserveRecordDt);

            reserveIdIndex++;
        }
        return reserveDtList;
    }

    /**
     * Appends without checking, so the same BU number can be added more than once.
     */
    public void addBuNumber(final String buNumber) {
        this.buNumberList.add(buNumber);
    }

    /**
     * Merges pools into talentPoolResult by id, keeping first-seen order. The result grows as it
     * goes, so repeats inside addTalentPoolList are dropped too; for example result [A] plus [A,
     * B, B] gives [A, B].
     */
    public void addTalentPoolDy(final List<DynamicObject> talentPoolResult,
        final List<DynamicObject> addTalentPoolList) {
        for (DynamicObject addTalentPoolDy : addTalentPoolList) {
            Optional<DynamicObject> optional = talentPoolResult.stream()
                .filter(dy -> dy.getLong("id") == addTalentPoolDy.getLong("id")).findFirst();
            if (!optional.isPresent()) {
                talentPoolResult.add(addTalentPoolDy);
            }
        }
    }

}
