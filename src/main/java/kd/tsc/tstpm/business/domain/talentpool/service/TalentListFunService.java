/*
 * Manages the reservation rows in "tstpm_reservere" that link standardized resumes to talent
 * pools, plus the prompts shown around those actions. Write paths build rows, persist them, then
 * call StandardResumeDataHelper to refresh the resumes' modify time and talent pool field, and
 * usually log an operation record. transferTalentPool runs removeReserveRecord and
 * saveReserveRecord in one transaction and rolls back when nothing was removed or the save reports
 * validation errors. Pool id 1010, which the step comments call the unassigned pool, is handled
 * specially in several methods; the other methods format messages, pick notifications or dialogs,
 * or delegate lookups.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.RecycleTaskServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.common.utils.TalentPoolDeseUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 人才库候选人列表相关
 */
public class TalentListFunService {

    private static final Log logger = LogFactory.getLog(TalentListFunService.class);

    /** 不按钮权限检索字符串常量 **/
    private static final String NOTBTNKEY = "<>";


    /**
     * 保存储备数据
     * 
     * @param talentPoolIds 人才库id列表
     * @param candidateIds 候选人id列表
     * @return 储备表行动态实体集合
     */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {

        // 所有储备行数
        int totalCount = talentPoolIds.size() * candidateIds.size();

        // Rows are built only for the pools this query returns, so totalCount is the most rows
        // that can be filled, not a guaranteed count.
        DynamicObject[] talentPoolDtArrays = TalentPoolFunHelper.queryTalentPoolDtArrays(talentPoolIds);

        // 生成待储备记录
        int reserveIdIndex = 0;
        List<DynamicObject> reserveDtList = new ArrayList<>(totalCount);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");

        // ORM 批量获取所有储备表id
        long[] reserveIds = ORM.create().genLongIds(serviceHelper.getEntityName(), totalCount);

        // The outer loop is over pools and the inner loop over candidates, so each pool's rows are
        // contiguous in the result.
        for (DynamicObject talentPoolDt : talentPoolDtArrays) {
            for (Long candidateId : candidateIds) {
                DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
                // The timestamp is taken per row, so rows built in one call can carry slightly
                // different times.
                Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                
                reserveRecordDt.set("id", reserveIds[reserveIdIndex]);
                reserveRecordDt.set("creator", TSCRequestContext.getUserId());
                reserveRecordDt.set("createtime", nowTime);
                reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
                reserveRecordDt.set("modifytime", nowTime);
                reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
                reserveRecordDt.set("reservetime", nowTime);
                // talentpool receives the whole pool object while stdrsm receives only the
                // candidate id; transferTalentPool later reads the pool name back from this
                // object.
                reserveRecordDt.set("talentpool", talentPoolDt);
                reserveRecordDt.set("stdrsm", candidateId);

                reserveDtList.add(reserveRecordDt);
                // Advances once per built row so the next row takes the next pre-generated id.
                reserveIdIndex += 1;
            }
        }

        // The rows are only built here, not saved; each caller persists them itself.
        return reserveDtList.toArray(new DynamicObject[reserveDtList.size()]);

    }

    /**
     * 候选人储备到人才库成功返回值
     *
     * @return TalentPoolFallMessage的json字符串
     */
    public static String returnSaveResult() {
        // Always reports success: flag true and a localized title, serialized to a JSON string for
        // the caller.
        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
        talentPoolFallMessage.setFlag(true);
        talentPoolFallMessage.setTitleMsg(ResManager.loadKDString("候选人储备成功。", "TALENTLIST_0",
            "tsc-tstpm-formplugin", new Object[0]));
        return SerializationUtils.toJsonString(talentPoolFallMessage);
    }

    /**
     * 从旧人才库移除候选人相应储备数据
     *
     * @param oldTalentPoolIds 旧人才库id集合
     * @param candidateIds 候选人id集合
     * @return 储备数据
     */
    public static DynamicObject[] removeReserveRecord(List<Long> oldTalentPoolIds, List<Long> candidateIds) {

        // 移除之前人才库保存储备记录
        List<Long> talentPoolIds = new ArrayList<>();
        // Collections.copy needs the destination to already hold at least as many elements as the
        // source, so the list is first padded with nulls to that size and then overwritten element
        // by element.
        CollectionUtils.addAll(talentPoolIds, new Object[oldTalentPoolIds.size()]);
        Collections.copy(talentPoolIds, oldTalentPoolIds);
        // Together the two filters select rows whose pool is one of the old pools and whose resume
        // is one of the candidates.
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        // The rows are read before deletion so they can be returned; an empty result tells
        // transferTalentPool that there was nothing to move.
        DynamicObject[] reserveRecordDtArrays = serviceHelper.query("id, talentpool, stdrsm",
            new QFilter[] {talentPoolIdsFilter, candidateIdsFilter});

        List<Long> reserveRecordIds = new ArrayList<>(reserveRecordDtArrays.length);
        for (DynamicObject reserveRecordDt : reserveRecordDtArrays) {
            reserveRecordIds.add(reserveRecordDt.getLong("id"));
        }

        // Deletes by id exactly the rows found above; when none were found the id array is empty.
        serviceHelper.delete(reserveRecordIds.toArray());

        // 移除储备中合并简历
        List<Long> mergeIds = StandardResumeDataHelper.getMergeStdIds(candidateIds);
        // Resumes that getMergeStdIds returns for these candidates may also hold reservations in
        // the old pools; those rows are removed using the same pool filter.
        QFilter mergeIdsFilter = new QFilter("stdrsm", "in", mergeIds);
        HRBaseServiceHelper mergeHelper = new HRBaseServiceHelper("tstpm_reservere");
        DynamicObject[] mergeRecordDtArrays = mergeHelper.query("id",
            new QFilter[] {talentPoolIdsFilter, mergeIdsFilter});

        List<Long> mergeRecordIds = new ArrayList<>(mergeRecordDtArrays.length);
        for (DynamicObject mergeDt : mergeRecordDtArrays) {
            mergeRecordIds.add(mergeDt.getLong("id"));
        }
        // Merged-resume rows are deleted but not returned, so they do not count toward the
        // emptiness check in transferTalentPool.
        mergeHelper.delete(mergeRecordIds.toArray());
        // Runs after both deletions, so the candidates' talent pool field is updated only once the
        // old rows are gone.
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);

        // Contains the candidates' own deleted rows only, read before deletion.
        return reserveRecordDtArrays;
    }

    /**
     * 人才转库
     * 
     * @param candidateIds 候选人id集合
     * @param oldTalentPoolIds 旧人才库id集合
     * @param talentPoolIds 新人才库id集合
     * @param view 当前视图
     */
    public static void transferTalentPool(List<Long> candidateIds, List<Long> oldTalentPoolIds, List<Long> talentPoolIds, IFormView view) {

        // 用事务来执行转库过程
        TXHandle tx = TX.required();
        // Everything inside, including the deletion done by removeReserveRecord, is covered by the
        // transaction opened by TX.required, so markRollback undoes the deletion as well as any
        // new rows.
        try {
            // 移除之前人才库保存储备记录
            DynamicObject[] reserveRecordDtArrays = removeReserveRecord(oldTalentPoolIds, candidateIds);

            // 若移除部分为空，则表明数据已删除，无需进行添加操作，视图更新，直接退出
            if (reserveRecordDtArrays.length == 0) {
                // Nothing was removed, so no new rows are written; after the rollback and return,
                // the finally block still closes the transaction and refreshes the view.
                view.showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。", "TalentListFunService_8",
                        "tsc-tstpm-formplugin", new Object[0]));
                tx.markRollback();
                return;
            } else {
                // 第一步：生成要保存到目标人才库的数据数组（id, creator, createtime,
                // reserveper, reservetime, stdrsm, talentpool）
                DynamicObject[] addReserveDtArrays = saveReserveRecord(talentPoolIds, candidateIds);

                // 第二步：保存
                OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tstpm_reservere",
                        addReserveDtArrays, OperateOption.create());

                // 第三步：转库保存校验，是否存在相同储备记录，有异常则回滚
                int errorCount = addOperationResult.getValidateResult().errorSize();
                // Any validation error rolls back the whole transfer, including the deletion of
                // the old rows done earlier in the same transaction.
                if (errorCount > 0) {

                    // The message names the pool of the first built row, which is the first pool
                    // returned by the pool query inside saveReserveRecord.
                    String talentPoolName = addReserveDtArrays[0].getDynamicObject("talentpool").getString("name");
                    view.showErrorNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("候选人已储备在%s下，不允许重复储备。", "TalentListFunService_9",
                                    "tsc-tstpm-business", new Object[0]), talentPoolName));
                    tx.markRollback();
                    return;
                }

                // 第四步：更新待转库候选人储备时间为当前时间
                StandardResumeDataHelper.updateModifyTime(candidateIds);

                // 第五步：人才 库 字段更新
                StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);

                // The success notice is shown before the operation record is written; an exception
                // from transferOpRecord still reaches the catch block and rolls the transfer back.
                view.showSuccessNotification(ResManager.loadKDString("转库成功。", "ReserveReListPlugin_3",
                        "tsc-tstpm-formplugin", new Object[0]));
                // 记录转库操作记录
                TalentPoolOperateRecordService.getInstance().transferOpRecord(addReserveDtArrays, oldTalentPoolIds);
            }

        } catch (Exception e) {
            // Logs and marks the rollback, then rethrows so the caller still sees the failure.
            logger.error("TalentListFunService.transferTalentpool.error", e);
            tx.markRollback();
            throw e;
        } finally {
            // Runs on every path, including the early returns and exceptions: the transaction
            // handle is closed and the view is updated and its list refreshed.
            tx.close();
            view.updateView();
            view.invokeOperation("refresh");
        }

    }

    /**
     * 保存候选人到未归属人才库
     * 
     * @param candidateIds 候选人id集合
     */
    public static void saveCandidate2UnClassFy(List<Long> candidateIds) {

        // 第一步：若已在一个人才库里存在储备，就不保存到未归属中
        HRBaseServiceHelper queryHelper = new HRBaseServiceHelper("tstpm_reservere");
        // Each candidate is checked: those with any reservation are left out, and nothing is saved
        // when none is left.
        QFilter candidateIdFilter = new QFilter("stdrsm", "in", candidateIds);
        // Loads the candidates' reservation rows in any pool; the stdrsm ids found mark the
        // candidates that are already reserved.
        DynamicObject[] candidateDtArray = queryHelper.query(new QFilter[] {candidateIdFilter});
        Set<Long> reservedIds = Arrays.stream(candidateDtArray).map(dy -> dy.getLong("stdrsm.id")).collect(Collectors.toSet());
        // Reassigns the parameter to the unreserved candidates, so later steps use only those; for
        // example, [1, 2, 3] with 2 already reserved becomes [1, 3].
        candidateIds = candidateIds.stream().filter(id -> !reservedIds.contains(id)).collect(Collectors.toList());
        if (candidateIds.isEmpty()) {
            return;
        }

        // 第二步：把数据保存到未归属人才库中
        List<Long> talentPoolIds = new ArrayList<Long>(1);
        // The single target pool id is 1010, the pool the step comments call unassigned.
        talentPoolIds.add(1010L);
        DynamicObject[] unClassFyDtArrays = saveReserveRecord(talentPoolIds, candidateIds);

        // 第三步：保存
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("tstpm_reservere");
        // A plain save rather than the save operation, so no validation result is checked here.
        baseServiceHelper.save(unClassFyDtArrays);

        // 第四步：更新待储备候选人储备时间为当前时间 & 第五步：人才 库 字段更新
        StandardResumeDataHelper.updateModifyTime(candidateIds);
        // Both resume updates use the filtered list, so candidates that were already reserved are
        // left untouched.
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
    }

    /**
     * 简历合并更新被合并储备同储备复制
     *
     * @param mergeFrom 被合并简历dy
     * @param mergeTo 主（目标）简历dy
     */
    public static void updateReserveRecord(DynamicObject mergeFrom, DynamicObject mergeTo) {

        // 是否需要把库所在储备记录对象id删除
        boolean flag = false;

        // Copies the merged-away resume's reservations onto the target resume, skipping pool 1010;
        // flag records whether at least one copy was made.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        // 获取待合并简历的库
        QFilter filter = new QFilter("stdrsm", "in", mergeFrom.getLong("id"));
        DynamicObject[] reserveDtArrays = serviceHelper.query("talentpool", new QFilter[] { filter });
        // The merged-away resume has no reservations, so there is nothing to copy or delete.
        if (HRArrayUtils.isEmpty(reserveDtArrays)) {
            return;
        }

        // 获取合并后简历所在的库
        HRBaseServiceHelper serviceMainHelper = new HRBaseServiceHelper("tstpm_reservere");
        QFilter mainFilter = new QFilter("stdrsm", "in", mergeTo.getLong("id"));
        DynamicObject[] reserveMainDtArrays = serviceMainHelper.query("talentpool", new QFilter[] { mainFilter });
        // Also returns early when the target resume has no reservation rows; in that case the
        // source rows are neither copied nor deleted.
        if (HRArrayUtils.isEmpty(reserveMainDtArrays)) {
            return;
        }

        // 新建待保存储备数组
        DynamicObject[] saveDtArrays = new DynamicObject[reserveDtArrays.length];

        // One id per source row, so the id at rowIndex belongs to the source row at the same
        // index.
        long[] reserveIds = ORM.create().genLongIds(serviceHelper.getEntityName(), reserveDtArrays.length);

        // rowIndex advances for skipped rows too, so ids and array slots stay aligned with
        // reserveDtArrays. Skipped slots stay null and are dropped before the save.
        int rowIndex = 0;
        for (DynamicObject reserveDt : reserveDtArrays) {
            // 不为未归属库
            if (!"1010".equals(reserveDt.getDynamicObject("talentpool").get("masterid").toString())) {
                DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
                Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

                reserveRecordDt.set("id", reserveIds[rowIndex]);
                reserveRecordDt.set("creator", TSCRequestContext.getUserId());
                reserveRecordDt.set("createtime", nowTime);
                reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
                reserveRecordDt.set("modifytime", nowTime);
                reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
                reserveRecordDt.set("reservetime", nowTime);
                reserveRecordDt.set("talentpool", reserveDt.getDynamicObject("talentpool"));
                // Unlike saveReserveRecord, stdrsm here is set to the target resume object rather
                // than to an id.
                reserveRecordDt.set("stdrsm", mergeTo);
                saveDtArrays[rowIndex] = reserveRecordDt;
                flag = true;
            }
            ++rowIndex;
        }

        // For example, three source rows with the middle one in pool 1010 leave [row0, null,
        // row2], which becomes a two-element array here.
        saveDtArrays = Arrays.stream(saveDtArrays).filter(Objects::nonNull).toArray(DynamicObject[]::new);
        if (saveDtArrays.length == 0) {
            // 不存在合法储备，无需保存
        } else {
            // Saved through the save operation; its result is passed with the rows to
            // reserveOpRecord.
            OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tstpm_reservere",
                    saveDtArrays, OperateOption.create());
            // 创建储备记录
            TalentPoolOperateRecordService.getInstance().reserveOpRecord(saveDtArrays, addOperationResult);
        }

        // 删除原旧储备数据和未归属库数据(若新储备有数据)
        HRBaseServiceHelper deleteReserveHelper = new HRBaseServiceHelper("tstpm_reservere");
        // The extra capacity is for the target's pool-1010 row that may be appended below.
        List<Long> reserveRecordIds = new ArrayList<>(reserveDtArrays.length + 1);
        for (DynamicObject reserveDt : reserveDtArrays) {
            // Every source row id is queued for deletion, including rows in pool 1010 that were
            // not copied.
            reserveRecordIds.add(reserveDt.getLong("id"));
        }
        // 是否添加未归属库需删除的id
        for (DynamicObject dynamicObject : reserveMainDtArrays) {
            // 若存在合法储备并且主人才库为未归属库
            if (HRStringUtils.equals("1010", dynamicObject.getDynamicObject("talentpool").get("masterid").toString())
                    && flag) {
                // The target's pool-1010 row is deleted only when a copy was made; when nothing
                // was copied, the target keeps that row.
                reserveRecordIds.add(dynamicObject.getLong("id"));
            }
        }
        // Runs even when nothing was saved, so the source rows are removed in that case as well.
        deleteReserveHelper.delete(reserveRecordIds.toArray());
    }

    /**
     * 候选人工作邮箱简历搜集数目
     *
     * @param appResumeDtArrays     匹配简历附件动态实体数组
     * @param startDate             查询时间
     * @return 邮箱简历回收数目列表
     */
    public static List<MailRecycleCount> queryEmailCollectResumeCount(DynamicObject[] appResumeDtArrays,
                                                                LocalDate startDate) {
        // Empty input returns an empty list without calling the recycle service.
        if (appResumeDtArrays.length < 1) {
            return new ArrayList<>(0);
        }

        List<Long> resumeIds = new ArrayList<>(appResumeDtArrays.length);
        for (DynamicObject appResumeDt : appResumeDtArrays) {
            // Only the ids of the given rows are passed on; the counting is done by
            // getMailRecycleCount with startDate.
            resumeIds.add(appResumeDt.getLong("id"));
        }

        RecycleTaskServiceHelper recycleTaskServiceHelper = new RecycleTaskServiceHelper();
        return recycleTaskServiceHelper.getMailRecycleCount(resumeIds, startDate);
    }

    /**
     * @param reserveDtArrays 储备动态实体数组
     * @param operationResult 保存结果
     * @return 提示信息字典
     */
    public static Map<String, String> showReserveRecordMessage(DynamicObject[] reserveDtArrays,
                                                               OperationResult operationResult) {

        // 获取校验结果、失败数为异常数量
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();

        // With no validation result there is nothing to report, so an empty map is returned
        // instead of one holding titleMsg and errorMsgTotal.
        if (validateResultCollection == null) {
            return new HashMap<>(0);
        }

        // The number of error primary keys is used as the failure count; for example, 5 rows with
        // 2 error keys gives "5 generated, 3 succeeded, 2 failed".
        HashSet<Object> errorPkIdsSet = validateResultCollection.getErrorPkIds();
        List<DynamicObject> reserveDtList = Arrays.asList(reserveDtArrays);
        String titleMsg =
                String.format(
                        ResManager.loadKDString("共生成%s条储备申请，%s条储备成功，%s条储备失败。\n",
                                "TalentListFunService_0", "tsc-tstpm-business", new Object[0]),
                        reserveDtList.size(), reserveDtList.size() - errorPkIdsSet.size(),
                        errorPkIdsSet.size());

        StringBuilder errorMsgTotal = new StringBuilder();
        for (DynamicObject reserveDt : reserveDtList) {
            for (Object errorPkId : errorPkIdsSet) {
                // Keys are compared as strings because the error set holds plain Objects; each
                // matching row adds one line naming the candidate and the pool, and the candidate
                // is queried twice for that line.
                if (HRStringUtils.equals(errorPkId.toString(), String.valueOf(reserveDt.getLong("id")))) {
                    String errorMsg = String
                            .format(
                                    ResManager.loadKDString("%s（%s），已归属%s（%s），不允许重复储备。\n",
                                            "TalentListFunService_1", "tsc-tstpm-business", new Object[0]),
                                    StandardResumeDataHelper.queryOne(reserveDt.getLong("stdrsm"))
                                            .getString("fullname"),
                                    StandardResumeDataHelper.queryOne(reserveDt.getLong("stdrsm")).getString("number"),
                                    reserveDt.getDynamicObject("talentpool").getString("name"), reserveDt
                                            .getDynamicObject("talentpool").getString("number"));
                    errorMsgTotal.append(errorMsg);
                }
            }
        }

        // 储存提示信息
        Map<String, String> returnMap = new HashMap<>(2);
        // Same two keys that showTalentPoolPermMessage returns; errorMsgTotal is empty when no row
        // failed.
        returnMap.put("titleMsg", titleMsg);
        returnMap.put("errorMsgTotal", errorMsgTotal.toString());

        return returnMap;
    }

    /**
     * 自定义人才库权限提示中消息
     *
     * @param talentPoolIdsWithOutPerm 无操作权限的人才库id
     * @param totalCount 所有要操作的人才库的数量
     * @param successCount 成功的数量
     * @return 提示信息
     */
    public static Map<String, String> showTalentPoolPermMessage(List<Long> talentPoolIdsWithOutPerm,
                                                                int totalCount, int successCount) {
        // For example, 5 pools with 3 permitted and 2 denied ids; the denied count is the size of
        // the list, not totalCount minus successCount.
        String titleMsg =
                String.format(
                        ResManager.loadKDString(
                                "共移除%s个库，%s个有操作权限，%s个无操作权限。\n您没有\"移除\"权限的人才库名单：",
                                "TalentListFunService_6", "tsc-tstpm-business", new Object[0]),
                        totalCount, successCount, talentPoolIdsWithOutPerm.size());

        // 获取人才库DT对象
        QFilter qFilter = new QFilter("id", "in", talentPoolIdsWithOutPerm);
        // Names come from a query, so an id with no matching pool adds no entry to the list.
        DynamicObject[] talentPoolWithOutPermDts = TalentPoolMgtHelper.queryTalentPool(qFilter);

        StringBuilder errorMsgTotal = new StringBuilder();
        for (DynamicObject talentPool : talentPoolWithOutPermDts) {

            String errorMsg =
                    String.format(ResManager.loadKDString("%s（%s）", "TalentListFunService_7",
                            "tsc-tstpm-business", new Object[0]), talentPool.getString("name"),
                            talentPool.getString("number"));
            // Entries are appended one after another with no separator.
            errorMsgTotal.append(errorMsg);
        }

        // 储存提示信息
        Map<String, String> returnMap = new HashMap<>(2);
        returnMap.put("titleMsg", titleMsg);
        returnMap.put("errorMsgTotal", errorMsgTotal.toString());

        return returnMap;
    }

    /**
     * 保存投递实体操作推荐相关信息
     *
     * @param candidateIds 候选人id集合
     * @param positionIds 职位id集合
     * @return 推荐结果提示信息
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {

        // One delivery object is built as a template and handed to the recommendation service
        // together with all candidate and position ids.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrdelivery");
        DynamicObject deliveryDt = hrBaseServiceHelper.generateEmptyDynamicObject();
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // The id comes from ID.genLongId, not from the ORM batch generator used for reservation
        // rows.
        deliveryDt.set("id", ID.genLongId());
        deliveryDt.set("applytime", nowTime);
        deliveryDt.set("recruchnlmedia", 1010L);
        deliveryDt.set("appmthd", 1040L);
        deliveryDt.set("resacqmthd", 1080L);
        deliveryDt.set("recruchnlnm", 1200L);
        deliveryDt.set("isfiledisplay", YesOrNotEnum.YES.toString());
        deliveryDt.set("deliveryper", TSCRequestContext.getUserId());
        deliveryDt.set("creator", TSCRequestContext.getUserId());
        deliveryDt.set("createtime", nowTime);
        deliveryDt.set("modifier", TSCRequestContext.getUserId());
        deliveryDt.set("modifytime", nowTime);

        RsmRecommend rsmRecommend = new RsmRecommend();
        rsmRecommend.setStdRsmIds(candidateIds);
        rsmRecommend.setPositionIds(positionIds);
        rsmRecommend.setDeliveryDy(deliveryDt);
        // recommendPosition fills the failure list on rsmRecommend, and everything after this
        // reads getFailPositions, so this call must come first.
        RsmApiService.getInstance().recommendPosition(rsmRecommend);

        // Each candidate and position pair counts as one recommendation; for example, 3 candidates
        // × 2 positions gives 6.
        int totalCount = candidateIds.size() * positionIds.size();
        logger.info("TalentListFunService.saveAppFile.count:{}", totalCount);
        logger.info("TalentListFunService.saveAppFile.failPositionList:{}", rsmRecommend.getFailPositions());

        // 保存记录
        TalentPoolOperateRecordService.getInstance().recommondOpRecord(candidateIds, positionIds,
                rsmRecommend.getFailPositions());

        // Failures are reported only through the returned message object; nothing is thrown for
        // them.
        return showFailPosition(totalCount, rsmRecommend.getFailPositions());
    }


    /**
     * 自定义推荐失败的消息
     *
     * @param totalCount 职位投递数目
     * @param failPositionList 职位失败列表
     * @return 提示信息
     */
    private static TalentPoolFallMessage showFailPosition(int totalCount,
                                                          List<RsmRecommend.FailPosition> failPositionList) {

        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();

        // A null list and an empty list both count as zero failed positions.
        int positionFailCount = 0;
        if (CollectionUtils.isNotEmpty(failPositionList)) {
            positionFailCount = failPositionList.size();
        }

        // More than one pair produces a summary with counts and one line per failure; a single
        // pair produces a short fixed message.
        if (totalCount > 1) {

            if (positionFailCount < 1) {
                // 成功
                talentPoolFallMessage.setFlag(true);
                talentPoolFallMessage
                        .setTitleMsg(String.format(
                                ResManager.loadKDString("候选人推荐成功。", "TalentListFunService_2",
                                        "tsc-tstpm-business", new Object[0])));
                return talentPoolFallMessage;
            }

            StringBuilder errorMsgTotal = new StringBuilder();
            int errorCount = 0;
            // errorCount sums the resumes under each failed position; for example, 6 pairs with
            // one failed position holding 2 resumes gives "6 generated, 4 succeeded, 2 failed".
            for (RsmRecommend.FailPosition failPosition : failPositionList) {

                errorCount += failPosition.getStdRsmDys().size();
                for (DynamicObject stdDt : failPosition.getStdRsmDys()) {

                    String errorMsg = String.format(
                            ResManager
                                    .loadKDString(
                                            "%s（%s），已投递%s（%s），不允许重复推荐。\n", "TalentListFunService_5",
                                            "tsc-tstpm-business", new Object[0]),
                            stdDt.getString("fullname"), stdDt.getString("number"),
                            failPosition.getPositionDy().getString("name"),
                            failPosition.getPositionDy().getString("number"));
                    errorMsgTotal.append(errorMsg);
                }

            }
            logger.info("TalentListServiceHelper.showFailPosition.errorCount:{}", errorCount);

            talentPoolFallMessage.setFlag(false);
            talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString(
                    "共生成%s条推荐申请，%s条推荐成功，%s条推荐失败。\n", "TalentListFunService_3",
                    "tsc-tstpm-business", new Object[0]), totalCount, totalCount - errorCount,
                    errorCount));
            // Detail lines go into errorMsgTotal; the single-pair branch below sets no details.
            talentPoolFallMessage.setErrorMsgTotal(errorMsgTotal.toString());
            return talentPoolFallMessage;
        } else {
            // With at most one pair, any failed position means that single recommendation failed.
            if (positionFailCount < 1) {
                // 成功
                talentPoolFallMessage.setFlag(true);
                talentPoolFallMessage
                        .setTitleMsg(String.format(
                                ResManager.loadKDString("候选人推荐成功。", "TalentListFunService_2",
                                        "tsc-tstpm-business", new Object[0])));
                return talentPoolFallMessage;
            }

            talentPoolFallMessage.setFlag(false);
            talentPoolFallMessage.setTitleMsg(String.format(
                    ResManager.loadKDString("候选人已在此职位下，推荐失败。",
                            "TalentListFunService_4", "tsc-tstpm-business", new Object[0])));
            return talentPoolFallMessage;
        }
    }

    /**
     * 用于智能匹配列表中单个候选人储备的保存。
     *
     * @param candidateId 单个候选人id
     * @param talentPoolId 单个人才库id
     */
    public static void saveOneReserveRecord(Long candidateId, Long talentPoolId) {
        // A zero id ends the call with nothing saved; the ids must be non-null, because comparing
        // with 0 unboxes them.
        if (0 == candidateId || 0 == talentPoolId) {
            return;
        }
        // 判断是否存在于标准简历表中，若存在，则返回相应简历的dt对象，若否，则跳出方法
        DynamicObject[] candidateDtArrays =
                TalentPoolFunHelper.queryCandidateDtArrays(ImmutableList.of(candidateId));
        // Returns without saving or recording anything when the candidate is not found.
        if (0 == candidateDtArrays.length) {
            return;
        }

        // 判断数据库是否存在该指定人才库，若有，则返回相应人才库dt对象，若没有，则跳出方法
        DynamicObject[] talentPoolDtArrays =
                TalentPoolFunHelper.queryTalentPoolDtArrays(ImmutableList.of(talentPoolId));
        // The same applies to a missing pool; only element 0 of each query result is used below.
        if (0 == talentPoolDtArrays.length) {
            return;
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        DynamicObject reserveRecordDt = serviceHelper.generateEmptyDynamicObject();
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // A single id from the ORM generator, as in saveReserveRecord but for one row.
        reserveRecordDt.set("id", ORM.create().genLongId(serviceHelper.getEntityName()));
        reserveRecordDt.set("creator", TSCRequestContext.getUserId());
        reserveRecordDt.set("createtime", nowTime);
        reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
        reserveRecordDt.set("modifytime", nowTime);
        reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
        reserveRecordDt.set("reservetime", nowTime);
        reserveRecordDt.set("talentpool", talentPoolDtArrays[0]);
        reserveRecordDt.set("stdrsm", candidateDtArrays[0]);

        // The resume fields are updated only when the record was saved; the result is passed on to
        // the operation record.
        OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tstpm_reservere",
                new DynamicObject[] {reserveRecordDt}, OperateOption.create());

        // 第三步：更新待储备候选人储备时间为当前时间 & 第四步：人才 库 字段更新
        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(candidateId);
        // A non-empty set of successful primary keys is the success test; after a failed save the
        // resume fields are left as they were.
        if (!addOperationResult.getSuccessPkIds().isEmpty()) {
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
            StandardResumeDataHelper.updateModifyTime(candidateIds);
        }

        // 第五步：保存储备操作记录
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(new DynamicObject[] {reserveRecordDt},
                addOperationResult);
    }

    /**
     * 查询传进来的数组是不是已经在人才库中进行过储备,去重。
     *
     * @param reserveRecordDtArrays 储备表记录
     * @return 不用保存的候选人数组
     */
    public static Set<Long> queryNotRepeated(DynamicObject[] reserveRecordDtArrays) {
        // The set holds the candidate ids referenced by the rows; duplicates collapse because it
        // is a set, and rows with no stdrsm object are skipped.
        Set<Long> candidateIds = new HashSet<>(reserveRecordDtArrays.length);
        for (DynamicObject reserveRecordDt : reserveRecordDtArrays) {
            if (null != reserveRecordDt.getDynamicObject("stdrsm")) {
                candidateIds.add(reserveRecordDt.getDynamicObject("stdrsm").getLong("id"));
            }
        }
        return candidateIds;
    }

    /**
     * 根据候选人对象id联查人才库对象
     *
     * @return 人才库id集合，未查到储备数据时为null
     */
    public static List<Long> getReserveByCandidateId(List<Long> candidateIds) {
        // A null array from the DAO yields null, while an empty array yields an empty list, so
        // callers must handle both cases.
        DynamicObject[] reserveArrays = TalentListDaoHelper.getInstance().getReserveByCandidateId(candidateIds);
        if (reserveArrays != null) {
            List<Long> talentPoolIds = new ArrayList<Long>(reserveArrays.length);
            for (DynamicObject reserve : reserveArrays) {
                // One entry per reservation row, so a pool reserved for several candidates appears
                // several times.
                talentPoolIds.add(reserve.getLong("talentpool.id"));
            }
            return talentPoolIds;
        }
        return null;
    }

    /**
     * 拼接需要在界面上展示的结果信息
     * 
     * @param candidateIds 候选人id集合
     */
    public static void splicingPromptInfo(List<Long> candidateIds,
            List<TalentPoolMessageEntity> messageEntityList) {
        // 查询候选人dy对象
        DynamicObject[] dynamicObjects = TalentListDaoHelper.getInstance().getCandidateDts(candidateIds);
        // Permission is checked on "tstpm_stdrsm" with NOTBTNKEY as the button key; the result is
        // the subset of candidate ids the user may see.
        List<Long> seeCandidateIds =
                CheckPermissionHelper.getInstance().getCurTalentAuth(NOTBTNKEY, candidateIds, "tstpm_stdrsm");
        for (DynamicObject dynObj : dynamicObjects) {
            TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
            // 检验当前用户对候选人是否有权限查看
            if (seeCandidateIds.contains(dynObj.getLong("id"))) {
                messageEntity.setCommonName(dynObj.getString("fullname"));
                messageEntity.setCommonNumber(dynObj.getString("number"));
            } else {
                messageEntity.setCommonName(TalentPoolDeseUtil.replacePartName(dynObj.getString("fullname")));
                messageEntity.setCommonNumber(TalentPoolDeseUtil.replaceFixedName());
            }
            messageEntity.setCommonId(dynObj.getLong("id"));
            // Appends to the caller's list, which serves as the output, in the order the DAO
            // returns the resumes.
            messageEntityList.add(messageEntity);
        }
    }

    /**
     * 判断信息存入弹框还是错误提示框
     * 
     * @param candidateIds 候选人id集合
     * @param view 当前视图
     * @param talentPoolFallMessage 提示信息对象
     * @param listWithoutDuplicates 可以移除的候选人id
     * @param closeCallBack 弹窗回调
     */
    public static boolean setEjectPromptInfo(List<Long> candidateIds, IFormView view,
            TalentPoolFallMessage talentPoolFallMessage, List<Long> listWithoutDuplicates,
            CloseCallBack closeCallBack) {
        // Returns true when there are at least as many removable ids as selected ones; otherwise a
        // prompt is shown and false is returned.
        int selectPerTotal = candidateIds.size();
        if (selectPerTotal > listWithoutDuplicates.size()) {
            String titleMsg = talentPoolFallMessage.getTitleMsg();
            // 单选无可移除的候选人
            if (selectPerTotal == 1 && listWithoutDuplicates.size() == 0) {
                view.showErrorNotification(titleMsg);
                return false;
            }
            // 多选无可移除的候选人
            if (selectPerTotal != 1 && listWithoutDuplicates.size() == 0) {
                // Several selected and none removable: a result form with title and details,
                // without OK/Cancel.
                FormShowParameter formShowParameter = GenerateFormShowParamUtils
                        .generateBosOperationResultFormShowParam(titleMsg,
                                talentPoolFallMessage.getErrorMsgTotal(), false);
                view.showForm(formShowParameter);
                return false;
            }

            // 多选有可移除的候选人
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tstpm_operationresult");
            formShowParameter.setShowTitle(false);
            formShowParameter.setCustomParam("title", titleMsg);
            formShowParameter.setCustomParam("errorMsg", talentPoolFallMessage.getErrorMsgTotal());
            formShowParameter.setCustomParam("messageBoxOptions", MessageBoxOptions.OKCancel);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(closeCallBack);
            view.showForm(formShowParameter);
            return false;
        }
        return true;
    }

    /**
     * 逗号分割的字符串转数组
     *
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> stringToLongList(String str) {
        // Splits on commas and trims each piece, so "1, 2,3" gives [1, 2, 3]; collecting keeps the
        // original order despite the parallel stream. An empty or non-numeric piece makes
        // Long.parseLong throw NumberFormatException.
        return Arrays.asList(str.split(",")).parallelStream().map(idText -> Long.parseLong(idText.trim()))
                .collect(Collectors.toList());
    }


    /**
     * 获取职位动态对象列表
     */
    public static DynamicObject[] getPositionDts(List<Map<String, Object>> searchFieldsList) {
        // Dispatched remotely to getPositionDts on positionServiceApi; the return value is cast to
        // DynamicObject[], so the service must return that type.
        return (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc", "tspr",
            "positionServiceApi", "getPositionDts", new Object[] {searchFieldsList});
    }

    /**
     * 显示前端提示信息
     */
    public static void showPageNotification(IFormView view, boolean saveFlag, String operationKey) {

        // 保存动态实体成功
        if (saveFlag) {
            // Only the "savetalent" and "removetalent" keys produce a notification; any other key
            // shows nothing.
            if (HRStringUtils.equals(operationKey, "savetalent")) {
                view.showSuccessNotification(
                        ResManager.loadKDString("候选人储备成功。", "TALENTLIST_0", "tsc-tstpm-formplugin", new Object[0]));

            } else if (HRStringUtils.equals(operationKey, "removetalent")) {
                view.showSuccessNotification(
                        ResManager.loadKDString("候选人移除成功。", "TALENTLIST_4", "tsc-tstpm-formplugin", new Object[0]));
            }

        } else {

            if (HRStringUtils.equals(operationKey, "savetalent")) {
                view.showErrorNotification(
                        ResManager.loadKDString("候选人已储备在人才库下，储备失败。", "TALENTLIST_1", "tsc-tstpm-formplugin", new Object[0]));
            } else if (HRStringUtils.equals(operationKey, "removetalent")) {
                view.showErrorNotification(
                        ResManager.loadKDString("候选人未储备到该人才库，移除失败。", "TALENTLIST_5", "tsc-tstpm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 判断简历是否是黑名单简历
     */
    public static boolean isStdRsmBlackList(Long stdRsmId) {
        // The checker for the blacklist model is pointed at "tstpm_stdrsm" before validation, and
        // its boolean result is returned unchanged.
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        service.setEntryNumber("tstpm_stdrsm");
        return service.validateStatusChange(stdRsmId);
    }

    /**
     * Deletes the candidates' rows in pool 1010 only and keeps reservations in other pools. Rows
     * are queried first because delete takes ids, and an empty result deletes nothing.
     */
    public static void removeNotEmptyReserveRecord(List<Long> candidateIds) {

        // 移除候选人在未归属库中的储备记录
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "=", 1010L);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        DynamicObject[] reserveRecordDtArrays = serviceHelper.query("id, talentpool, stdrsm",
                new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});

        List<Long> reserveRecordIds = new ArrayList<>(reserveRecordDtArrays.length);
        for (DynamicObject reserveRecordDt : reserveRecordDtArrays) {
            reserveRecordIds.add(reserveRecordDt.getLong("id"));
        }

        serviceHelper.delete(reserveRecordIds.toArray());
    }
}
