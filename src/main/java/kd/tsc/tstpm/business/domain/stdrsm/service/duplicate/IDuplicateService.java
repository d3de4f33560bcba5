/*
 * Concrete duplicate service whose main record is the first row of the collection keyed by the
 * entry number given to the constructor. The precise check runs handlers built from type "0"
 * configurations, and the fuzzy check runs type "1" handlers and stores the similar ids they
 * collect. Duplicate counts are gathered in chunks of HOLD ids. The merge hooks carry blacklist
 * data, attachments and an operation record before the rewrite, then move talent pool, attention
 * and channel references and mark the target afterwards.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.commrec.service.CommrecHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.DuplicateConfig;
import kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.Handler;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.runnable.MultiFutureThread;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public class IDuplicateService extends AbstractDuplicateService {

    public IDuplicateService(String mainEntryNumber) {
        super(mainEntryNumber);
    }

    @Override
    public Context doCheckDuplicate(Map<String, DynamicObjectCollection> params, Boolean recordLogger) {
        Context context = getDuplicateContextFactory(params);
        String entryNumber = context.getResumeMainDy().getDynamicObjectType().getName();
        logger.info("IDuplicateService.doPreciseCheck.entryNumber:[{}]", entryNumber);
        DynamicObject[] configs = DuplicateConfig.getConfig(entryNumber, "0", null);
        logger.info("IDuplicateService.doCheckDuplicate.configs:[{}]",
                SerializationUtils.toJsonString(configs));
        buildHandlerChain(configs, params);
        for (Handler handler : handlers) {
            // duplicateRsm is read from the shared context after each handler, so a later handler
            // logs whenever the set is still non-empty.
            handler.doPreciseCheck(context);
            Set<Long> duplicateRsm = context.getDuplicateRsm();
            if (duplicateRsm.isEmpty()) {
                continue;
            }
            handler.logger(context, recordLogger);
            // Stops at the first handler that found duplicates only when recordLogger is true. A
            // null recordLogger fails on unboxing here.
            if (recordLogger) {
                break;
            }
        }
        return context;
    }

    @Override
    public void doCheckSimilar(Map<String, DynamicObjectCollection> params) {
        Context context = getDuplicateContextFactory(params);
        String entryNumber = context.getResumeMainDy().getDynamicObjectType().getName();
        logger.info("IDuplicateService.doCheckSimilar.entryNumber:[{}]", entryNumber);
        DynamicObject[] configs = DuplicateConfig.getConfig(entryNumber, "1", null);
        buildHandlerChain(configs, params);
        logger.info("IDuplicateService.doCheckSimilar.configs:[{}]", SerializationUtils.toJsonString(configs));
        for (Handler handler : handlers) {
            handler.doFuzzyQuery(context);
        }
        // The similar ids have been accumulated in the context across all fuzzy handlers.
        Set<Long> similarIds = context.getSimilarIds();
        //如果结果不为空，则进行疑似的批量入库
        if (!similarIds.isEmpty()) {
            // The relation is recorded under the main record's mid.
            long stdRsmId = context.getResumeMainDy().getLong("mid");
            logger.info("IDuplicateService.doFuzzyQuery.stdRsmId:[{}]:similarIds:[{}]", stdRsmId, similarIds);
            //记录疑似关系
            SimilarServiceHelper.eachRecordSimilar(stdRsmId, similarIds);
        }
    }

    @Override
    public Long getSysDuplicateDys(List<Long> stdRsmIds) {
        // Splits the ids into chunks of at most 10000. For example, 25000 ids give three chunks,
        // each counted by its own callable, and the returned counts are summed.
        List<List<Long>> stdRsmIdList = ResumeDyUtil.carveUpListByStep(stdRsmIds, HOLD);
        MultiFutureThread<Long> thread = new MultiFutureThread<>(stdRsmIdList.size(), HOLD);
        List<Long> result = Lists.newArrayListWithExpectedSize(16);
        stdRsmIdList.forEach(list -> {
            MultiFutureThread<Long> futureThread = thread.setCallable(() -> {
                return SimilarServiceHelper.getSysDuplicateDys(list);
            });
            List<Long> execute = futureThread.execute();
            result.addAll(execute);
        });
        return result.stream().mapToLong(Long::longValue).sum();
    }

    @Override
    protected DynamicObject getMainDynamicObject(Map<String, DynamicObjectCollection> map) {
        // The map must hold the main entry number with at least one row; otherwise this lookup
        // throws.
        return map.get(mainEntryNumber).get(0);
    }

    @Override
    public void beforeMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        //处理黑名单
        String mergeFromDataStatus = mergeFrom.getString("datastatus");
        String mergeToDataStatus = mergeTo.getString("datastatus");
        boolean isBlackList = ResumeDyUtil.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), mergeFromDataStatus, mergeToDataStatus);
        if (isBlackList) {
            mergeTo.set("datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
            Long mergeFromId = mergeFrom.getLong("mid");
            Long mergeToId = mergeTo.getLong("mid");
            // The blacklist record is searched by both mids. If none is found, the target keeps
            // its current reason, time and source fields.
            DynamicObject blackListDy = BlacklistDataHelper.loadSingle(ImmutableList.of(mergeFromId, mergeToId));
            Optional.ofNullable(blackListDy).ifPresent(dy -> {
                mergeTo.set("blareason", dy.get("blareason"));
                mergeTo.set("blatime", dy.get("createtime"));
                mergeTo.set("addsource", dy.get("addsource"));
            });
        }
        // 合并附件
        AppFileMService.mergeCandidate(mergeTo.getLong("id"), mergeFrom.getLong("id"));
        // 合并黑名单
        String message = null;
        // mergeToDataStatus was read before the target's status was overwritten above, so this
        // message is only added when the target was not already blacklisted.
        if (isBlackList && !mergeToDataStatus.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus())) {
            message = ResManager.loadKDString("，当前简历被加入黑名单。", "StdRsmORStructText_16", "tsc-tstpm-business", new Object[0]);
        }
        // The operation record is written before the similarity rows and other references are
        // rewritten.
        rsmOpRecordService.mergeCandidatesOR(mergeFrom, mergeTo, message);
    }

    @Override
    public void afterMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // 更新储备库
        TalentListFunService.updateReserveRecord(mergeFrom, mergeTo);
        //更新我的关注
        ResumeAttentionHelper.updateMyAttention(mergeFrom, mergeTo);
        //更新渠道
        CommrecHelper.updateCommsrcentry(mergeFrom, mergeTo);
        //设置合并目标的合并来源标志
        List<Long> stdRsmIds = new ArrayList<>(1);
        // Only the target resume is marked as a merge target and has its modify time refreshed.
        stdRsmIds.add(mergeTo.getLong("id"));
        StandardResumeDataHelper.updateStdRsmMerge(stdRsmIds);
        StandardResumeDataHelper.updateModifyTime(stdRsmIds);
    }
}
