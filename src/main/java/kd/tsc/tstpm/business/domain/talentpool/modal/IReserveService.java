/*
 * Places one standard talent into talent pools: either the pools passed in, or those the rule
 * engine picks for each collected business unit, falling back to the default pool when the rules
 * pick none. The rule engine gets one input map per combination of the talent's child-entity rows,
 * built by buildRuleEngineParam. setBuNumber and getBuNumber derive business units from the
 * resume's position, its talent pool, or, for email resumes, the orgs whose mail configuration
 * matches the delivery's email source. The factory keeps a single instance, so the BU list is
 * cleared after each rule-based run.
 */
package kd.tsc.tstpm.business.domain.talentpool.modal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.EmailInfoServiceHelper;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;
import kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.rule.StdRsmBatchRuleContext;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.enums.AddResumeEntryEnum;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;

public class IReserveService extends AbstractReserveService {

    private static final Log logger = LogFactory.getLog(IReserveService.class);
    // 默认人才库编码
    public static final String DEFAULT_POOL_NUMBER = "1010_S";
    /**
     * 职位 -> 创建组织编码
     */
    private static final String CREATE_ORG = "createorg.number";
    /**
     * 人才库 -> 所属组织编码
     */
    private static final String TALENT_POOL_ORG = "org.number";
    /**
     * 投递记录 -> 邮件来源编码
     */
    private static final String EMAIL_SOURCE = "emailsource.number";

    @Override
    public void reserveTalentPool(final Map<String, DynamicObjectCollection> resumes, final DynamicObject[] poolDys) {
        // Needs a non-empty tstpm_stdrsm collection; its first row is the talent to reserve.
        DynamicObject resume = resumes.get("tstpm_stdrsm").get(0);
        // 未指定人才库时按规则入库
        if (HRArrayUtils.isEmpty(poolDys)) {
            // 规则引擎批处理上下文
            StdRsmBatchRuleContext batchRuleContext = new StdRsmBatchRuleContext();
            // 声明人才库
            List<DynamicObject> talentPoolResult = Lists.newArrayListWithCapacity(16);
            // 多BU处理
            for (String buNumber : buNumberList) {
                // 构造-规则引擎 批处理上下文
                batchRuleContext.setAutoRulesConfig(this.ruleConfigDy);
                // The same context is reused across BUs, and each pass overwrites its config, BU
                // and input list before the call.
                batchRuleContext.setBuNumber(buNumber);
                // 构造-规则引擎的入参
                List<Map<String, Object>> engineParam = buildRuleEngineParam(resumes, "tstpm_stdrsm");
                batchRuleContext.setInputParamList(engineParam);
                // 批量调用规则引擎
                RuleModal ruleModal = new IRuleModal();
                ruleModal.batchCallRuleEngine(batchRuleContext);

                // Read after the batch call, which fills the context's pool result for this BU.
                List<DynamicObject> addTalentPoolList = batchRuleContext.getTalentPoolResult();

                addTalentPoolDy(talentPoolResult, addTalentPoolList);

            }
            // 共享实例：本次的BU用完即清空，不带入下一份简历
            buNumberList.clear();

            // Empty when no BU was collected or no rule matched, so the talent goes to the default
            // pool.
            if (talentPoolResult.isEmpty()) {
                // 获取人才库
                QFilter filter = new QFilter("number", "in", IReserveService.DEFAULT_POOL_NUMBER);
                this.saveReserveRecord(resume, TalentPoolMgtHelper.queryTalentPool(filter));
            } else {
                this.saveReserveRecord(resume, talentPoolResult.toArray(new DynamicObject[0]));
            }
        } else {
            this.saveReserveRecord(resume, poolDys);
        }
    }

    /**
     * Builds total input maps, where total is the product of all non-empty collection sizes, the
     * main one included: one map per combination of child rows, each holding the first talent row
     * plus one row from each non-empty child collection.
     */
    public List<Map<String, Object>> buildRuleEngineParam(final Map<String,
        DynamicObjectCollection> resumes, final String stdRsmMainEntryNumber) {

        // 找出标准人才实例
        DynamicObject resume = resumes.get(stdRsmMainEntryNumber).get(0);
        // 计算总数
        int total = getTotalParam(resumes);
        // The total also counts the main collection's rows, while the stride below skips them.
        // With m main rows, each child combination therefore appears m times.
        List<Map<String, Object>> result = fillResume(resume, total);
        // 循环子实体集合
        fillResumeEntry(resumes, total, result);
        return result;
    }

    private void fillResumeEntry(final Map<String, DynamicObjectCollection> resumes,
        final int total, final List<Map<String, Object>> result) {
        // 已处理子实体行数之积：每个子实体按此步长轮换，得到全部组合
        int stride = 1;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            String key = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            // The main talent row is already in every map from fillResume.
            if (key.equals("tstpm_stdrsm")) {
                continue;
            }
            // 无行的子实体不参与组合
            if (Objects.isNull(collection) || collection.isEmpty()) {
                continue;
            }
            int size = collection.size();
            // Row i fills the slots j with (j / stride) % size == i. For example, with total 6, a
            // 2-row child fills slots 0,2,4 and 1,3,5, and a following 3-row child fills 0-1, 2-3
            // and 4-5, so each of the 6 pairs occurs once.
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < total; j++) {
                    if ((j / stride) % size == i) {
                        // A child key with no mapped value writes nothing, yet its size still
                        // multiplies the stride below.
                        String resumeValue = AddResumeEntryEnum.getValue(key);
                        if (!StringUtils.isEmpty(resumeValue)) {
                            result.get(j).put(AddResumeEntryEnum.getValue(key), collection.get(i));
                        }
                    }
                }
            }
            // The next child switches rows only after a full cycle of the children before it.
            stride *= size;
        }
    }

    /**
     * Creates total maps, each holding the same talent under the standard-resume key, ready for
     * the child rows.
     */
    private List<Map<String, Object>> fillResume(final DynamicObject resume, final int total) {
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(total);
        for (int i = 0; i < total; i++) {
            Map<String, Object> rsmMap = Maps.newHashMapWithExpectedSize(16);
            rsmMap.put(AddResumeEntryEnum.KEY_STD_RSM.getValue(), resume);
            result.add(rsmMap);
        }
        return result;
    }

    private int getTotalParam(final Map<String, DynamicObjectCollection> resumes) {
        // Starts at 1 and multiplies the non-empty sizes; the int product is not range-checked.
        int total = 1;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            DynamicObjectCollection collection = entry.getValue();
            if (Objects.nonNull(collection) && !collection.isEmpty()) {
                total *= collection.size();
            }
        }
        return total;
    }

    /**
     * Appends at most one BU, checked in order: the position's creating org, then the talent
     * pool's org, then, for email resumes only, the first policy BU of ruleConfigDy whose mail
     * config matches. Nothing is added when none applies.
     */
    public void setBuNumber(final AppResumeBo appResumeBo, final ResumeTypeEnum typeEnum) {
        if (null != appResumeBo.getPosition()) {
            addBuNumber(appResumeBo.getPosition().getString(CREATE_ORG));
        } else if (null != appResumeBo.getTalentId()) {
            // Assumes the talent pool exists, because its org number is read straight away.
            DynamicObject talentPool = TalentPoolFunHelper.queryOneTalentPool(appResumeBo.getTalentId());
            addBuNumber(talentPool.getString(TALENT_POOL_ORG));
        } else if (typeEnum == ResumeTypeEnum.EMAIL) {
            List<DynamicObject> policyEntityBu = RuleBizHelper.getPolicyEntityBu(this.ruleConfigDy);
            for (DynamicObject org : policyEntityBu) {
                if (this.emailBu(appResumeBo, org)) {
                    addBuNumber(org.getString("number"));
                    break;
                }
            }
        }
    }

    /**
     * Same precedence as setBuNumber, but it returns the list instead of storing it. It returns
     * an empty list when none of the three cases applies.
     */
    public List<String> getBuNumber(final AppResumeBo appResumeBo, final ResumeTypeEnum typeEnum,
        final String sceneNumber) {
        if (null != appResumeBo.getPosition()) {
            return Collections.singletonList(appResumeBo.getPosition().getString(CREATE_ORG));
        } else if (null != appResumeBo.getTalentId()) {
            DynamicObject talentPool = TalentPoolFunHelper.queryOneTalentPool(appResumeBo.getTalentId());
            return Collections.singletonList(talentPool.getString(TALENT_POOL_ORG));
        } else if (typeEnum == ResumeTypeEnum.EMAIL) {
            // Unlike setBuNumber, this gathers policies by scene number, adds child orgs when
            // containssub is set, and returns every matching org rather than the first.
            DynamicObject[] policyEntityArr = RuleBizHelper.queryRulePolicyListBySceneNumber(sceneNumber);
            DynamicObjectCollection collection = new DynamicObjectCollection();
            for (DynamicObject policyObj : policyEntityArr) {
                collection.addAll(policyObj.getDynamicObjectCollection("entrybulist"));
            }
            List<DynamicObject> policyObjList = Lists.newArrayListWithExpectedSize(16);
            for (DynamicObject dy : collection) {
                DynamicObject entryBu = dy.getDynamicObject("entitybu");
                policyObjList.add(entryBu);
                boolean containsSub = dy.getBoolean("containssub");
                if (containsSub) {
                    List<DynamicObject> childDy = RuleBizHelper.getChildDy(dy);
                    policyObjList.addAll(childDy);
                }
            }
            policyObjList = policyObjList.stream().distinct().collect(Collectors.toList());
            // This local list shadows the field, so the instance's BU list is left unchanged.
            List<String> buNumberList = Lists.newArrayListWithExpectedSize(policyObjList.size());
            for (DynamicObject org : policyObjList) {
                if (this.emailBu(appResumeBo, org)) {
                    buNumberList.add(org.getString("number"));
                }
            }
            return buNumberList;
        }
        return Collections.emptyList();
    }

    /**
     * True when at least one tsrbd_cfgmail record visible to the org's base-data filter has the
     * delivery's email source number. Needs the resume to carry a delivery.
     */
    private boolean emailBu(final AppResumeBo appResumeBo, final DynamicObject orgDy) {
        DynamicObject delivery = appResumeBo.getDelivery();
        String emailNumber = delivery.getString(EMAIL_SOURCE);
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_cfgmail", orgDy.getLong("id"));
        filter.and("number", "=", emailNumber);
        DynamicObject[] emailInfo = EmailInfoServiceHelper.getEmailInfo(new QFilter[]{filter});
        return !HRArrayUtils.isEmpty(emailInfo);
    }
}
