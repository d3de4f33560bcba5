/*
 * Looks up data status for a batch of standard resumes and drives reserving candidates into talent
 * pools. validateTalentRight turns a JSON permission result into a TalentPoolFallMessage and
 * chooses between opening the pool picker, a plain error, a result form, or an OK/Cancel dialog
 * carrying the permitted ids. The candidate ids travel from selectTalentPool to saveTalent only
 * through the view's page cache, as a JSON array, so saveTalent does nothing unless
 * selectTalentPool ran earlier on the same view. After saving, saveTalent also updates pool
 * membership, resume modify times and operation records before reporting.
 */
package kd.tsc.tsrbs.business.domain.stdrsm.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * 标准简历（候选人）的公共处理：数据状态，以及把候选人储备到人才库。
 * <p>Reserving runs in three steps on the calling page: validateTalentRight checks the talent-pool
 * right on the selected rows, selectTalentPool opens the talent-pool picker
 * (callback "tstpm_talenttreelistf7") and keeps the candidates in the page cache, and saveTalent
 * saves the reserve records for the picked pools.
 */
public class StdRsmCommonService {

    private static final Log LOG = LogFactory.getLog(StdRsmCommonService.class);

    /**
     * The class has no instance fields, so the shared instance carries no state; per-page state
     * lives in the page cache.
     */
    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    /** 页面缓存：待储备的候选人id */
    private static final String CANDIDATE_IDS_CACHE = "savetalent_candidateids";

    /**
     * Used both as the close-callback action id of the confirm dialog and as the operation key for
     * notifications.
     */
    private static final String OP_SAVE_TALENT = "savetalent";

    /** 储备到人才库的权限项 */
    private static final String SAVE_TALENT_PERM_ITEM = "1Y+/5TTR4HPX1";

    /** 未归属人才库 */
    private static final Long UNCLASSIFIED_POOL_ID = 1010L;

    private StdRsmCommonService() {
    }

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 标准简历的数据状态，按标准简历id；不存在的标准简历不在结果中。
     */
    public Map<Long, String> getStdRsmDataStatus(Collection<Long> stdRsmIds) {
        Map<Long, String> dataStatusMap = new HashMap<>(stdRsmIds.size());
        // Empty input returns before any query; ids that are not found add no entry, and repeated
        // ids add only one.
        if (stdRsmIds.isEmpty()) {
            return dataStatusMap;
        }
        DynamicObject[] stdRsms = new HRBaseServiceHelper("tstpm_stdrsm").queryOriginalArray("id,datastatus",
                new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        for (DynamicObject stdRsm : stdRsms) {
            dataStatusMap.put(stdRsm.getLong("id"), stdRsm.getString("datastatus"));
        }
        return dataStatusMap;
    }

    /**
     * 校验选中数据的候选人的人才库权限：全部有权限时直接选择人才库；部分有权限时提示明细，
     * 确认后（回调 "savetalent"，返回有权限的候选人id）继续；都没有权限时只提示。
     *
     * @param selectPkIds   选中的数据（简历或应聘档案）id
     * @param pageNumber    选中数据所在的页面
     * @param operationKey  操作标识
     */
    public void validateTalentRight(AbstractFormPlugin plugin, List<Long> selectPkIds, String pageNumber,
            String operationKey) {
        String result = CheckPermissionHelper.getInstance().getCandidateIdsFromAppFile(selectPkIds, operationKey, pageNumber);
        LOG.info("StdRsmCommonService.validateTalentRight.result:{}", result);
        // A null result ends the flow with no message.
        if (result == null) {
            return;
        }
        TalentPoolFallMessage fallMessage = JSON.parseObject(result, TalentPoolFallMessage.class);
        // A missing id list is treated as empty so the branches below can test it.
        List<Long> candidateIds = fallMessage.getCandidateIds() == null
                ? new ArrayList<>(0) : fallMessage.getCandidateIds();
        IFormView view = plugin.getView();
        if (fallMessage.isFlag()) {
            selectTalentPool(plugin, candidateIds);
        } else if (candidateIds.isEmpty() && fallMessage.getErrorMsgNum() == 1) {
            // No permitted candidates and exactly one error gives a notification; with more errors
            // the result form in the next branch opens instead.
            view.showErrorNotification(fallMessage.getTitleMsg());
        } else if (candidateIds.isEmpty()) {
            view.showForm(GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(fallMessage.getTitleMsg(),
                    fallMessage.getErrorMsgTotal(), false));
        } else {
            // Some candidates are permitted: the dialog gets their ids as a custom parameter, and
            // its close reaches the plugin under the action OP_SAVE_TALENT.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tstpm_operationresult");
            showParameter.setShowTitle(false);
            showParameter.setCustomParam("title", fallMessage.getTitleMsg());
            showParameter.setCustomParam("errorMsg", fallMessage.getErrorMsgTotal());
            showParameter.setCustomParam("messageBoxOptions", MessageBoxOptions.OKCancel);
            showParameter.setCustomParam("candidateIds", candidateIds);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(plugin, OP_SAVE_TALENT));
            view.showForm(showParameter);
        }
    }

    /**
     * 打开人才库选择（当前用户可储备的人才库），并记下待储备的候选人
     */
    public void selectTalentPool(AbstractFormPlugin plugin, List<Long> candidateIds) {
        IFormView view = plugin.getView();
        // Cached before the picker opens, because the pick comes back in a later callback where
        // saveTalent reads these ids.
        view.getPageCache().put(CANDIDATE_IDS_CACHE, JSON.toJSONString(candidateIds));
        // Only pools the user may reserve into are offered, deduplicated and passed through the
        // list filter.
        List<Long> talentPoolIds = Arrays.stream(CheckPermissionHelper.getInstance()
                        .selectPermTalentPool("tstpm_stdrsm", SAVE_TALENT_PERM_ITEM))
                .map(pool -> pool.getLong("id")).distinct().collect(Collectors.toList());
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("tstpm_talenttreelistf7");
        showParameter.setBillFormId("tstpm_talentpoolmgt");
        showParameter.setLookUp(true);
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", talentPoolIds));
        // The action id equals the picker's form id, which lets the plugin tell this close apart
        // from OP_SAVE_TALENT.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_talenttreelistf7"));
        view.showForm(showParameter);
    }

    /**
     * 把 selectTalentPool 记下的候选人储备到选中的人才库
     */
    public void saveTalent(AbstractFormPlugin plugin, ListSelectedRowCollection selectedRows) {
        IFormView view = plugin.getView();
        String candidateIdsStr = view.getPageCache().get(CANDIDATE_IDS_CACHE);
        // If nothing was picked or nothing is cached, the method ends here and leaves the cache as
        // it is.
        if (selectedRows.isEmpty() || candidateIdsStr == null || candidateIdsStr.isEmpty()) {
            return;
        }
        List<Long> candidateIds = JSON.parseArray(candidateIdsStr, Long.class);
        // Primary keys go through toString and Long.valueOf so any numeric key type ends as Long;
        // duplicates are dropped.
        List<Long> talentPoolIds = Arrays.stream(selectedRows.getPrimaryKeyValues())
                .map(pk -> Long.valueOf(pk.toString())).distinct().collect(Collectors.toList());
        LOG.info("StdRsmCommonService.saveTalent.talentPoolIds:{},candidateIds:{}", talentPoolIds, candidateIds);

        DynamicObject[] reserveRecords = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
        // Records are saved through the save operation of tstpm_reservere; the result is kept for
        // the operation record and the messages below.
        OperationResult operationResult = SaveServiceHelper.saveOperate("save", "tstpm_reservere", reserveRecords,
                OperateOption.create());
        // The cache is cleared right after the save, whether or not it succeeded, so a repeated
        // call without a new pick does nothing.
        view.getPageCache().remove(CANDIDATE_IDS_CACHE);
        // 储备到其他人才库后，不再留在未归属人才库；人才库数量按储备记录重新统计
        if (!talentPoolIds.contains(UNCLASSIFIED_POOL_ID)) {
            TalentListFunService.removeNotEmptyReserveRecord(candidateIds);
        }
        // These updates run for every candidate even when some records failed to save.
        StandardResumeDataHelper.updateModifyTime(new ArrayList<>(candidateIds));
        StandardResumeDataHelper.updateStdRsmTalentPool(new ArrayList<>(candidateIds));
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(reserveRecords, operationResult);
        if (operationResult.isSuccess()) {
            TalentListFunService.showPageNotification(view, true, OP_SAVE_TALENT);
            return;
        }
        // On failure, an empty message map gives a plain failure notification; otherwise a result
        // form shows the title and error text.
        Map<String, String> messageMap = TalentListFunService.showReserveRecordMessage(reserveRecords, operationResult);
        if (messageMap.isEmpty()) {
            TalentListFunService.showPageNotification(view, false, OP_SAVE_TALENT);
        } else {
            view.showForm(GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(messageMap.get("titleMsg"),
                    messageMap.get("errorMsgTotal"), false));
        }
    }
}
