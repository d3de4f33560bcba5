/*
 * Deletion variant of the status service. Rows that are EFFECTING or BLACK_LIST are deleted, and
 * DELETED rows are recovered to EFFECTING. Its before hooks set dataStatusEnum to DELETED so the
 * base class stamps or clears the deletion time. After a deletion it removes similar-resume data
 * and follow-up tasks; after a recovery it restores follow-up tasks and starts a background
 * similarity check; both paths then write an operation log.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.commrec.service.FollowTaskHelper;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.runnable.CheckSimilarRunnable;

import org.apache.commons.lang3.tuple.Pair;

public class IDeleteService extends AbstractResumeStatusService {

    @Override
    public boolean validateStatusChange(Long stdRsmId) {
        // Any application file found for the resume makes the change valid, and an empty array
        // makes it invalid.
        DynamicObject[] dys = AppFileMService.getAppFilesByStdRsmId (stdRsmId);
        // 存在投递记录的人才
        return dys.length > 0;
    }

    @Override
    public void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        super.batchChangeResumeStatus (rsmList, effectField);
    }
    @Override
    public void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        super.batchRecoverResumeStatus (rsmList, effectField);
    }

    @Override
    public void beforeStatusChangeResume(List<Long> stdRsmIds, Map<String, Object> effectField) {
        super.beforeStatusChangeResume (stdRsmIds, effectField);
        // Set after the empty base hook so that the base change loop stamps deltime on every
        // loaded row.
        dataStatusEnum = ResumeHisDataStatusEnum.DELETED;
    }
    @Override
    public void beforeRecoverResume(List<Long> stdRsmIds) {
        // Also needed on recovery, where the base loop clears deltime only when this field is
        // DELETED.
        dataStatusEnum = ResumeHisDataStatusEnum.DELETED;
    }

    @Override
    protected ResumeHisDataStatusEnum[] getChangeStatus() {
        return new ResumeHisDataStatusEnum[]{ResumeHisDataStatusEnum.EFFECTING, ResumeHisDataStatusEnum.BLACK_LIST};
    }

    @Override
    protected ResumeHisDataStatusEnum getRecoverStatusEnum() {
        return ResumeHisDataStatusEnum.DELETED;
    }



    @Override
    protected void afterStatusChangeResume(DynamicObject[] rsmDys) {
        // The mid of each saved row keys both the similar-data delete and the follow-up task
        // delete below.
        List<Long> stdRsmIds = Arrays.stream (rsmDys).map (dy -> dy.getLong ("mid")).collect (Collectors.toList ());
        // 1. 删除相似人才库
        SimilarServiceHelper.batchDeleteStdRsmSimData (stdRsmIds);
        // 2. 删除沟通记录跟进任务
        FollowTaskHelper.deleteCommRecFollowTaskByBusinessIdList (stdRsmIds);
        // 3. 日志记录
        rsmOpRecordService.commonOpRecord (rsmDys, OpDefEnum.DELETE_STDRSM);
    }

    @Override
    protected void afterRecoverResume(DynamicObject[] rsmDys) {
        // 1. 收集恢复的人才
        List<Pair<Long, String>> businessPairList = Lists.newArrayListWithExpectedSize (rsmDys.length);
        List<Long> stdRsmIds = Lists.newArrayListWithExpectedSize (rsmDys.length);
        Arrays.stream (rsmDys).forEach (dy -> {
            // Each pair holds the row's mid and its fullname field, which is the form that
            // recoverCommRecFollowTaskByBusinessIdList takes.
            Pair<Long, String> pair = Pair.of (dy.getLong ("mid"), dy.getString ("fullname"));
            businessPairList.add (pair);
            stdRsmIds.add (dy.getLong ("mid"));
        });
        // 2. 恢复沟通记录跟进任务
        FollowTaskHelper.recoverCommRecFollowTaskByBusinessIdList (businessPairList);
        // Resume objects are loaded again by mid for the check, not taken from the saved rows. The
        // check then runs once on a thread pool named after this class and receives this
        // instance's entryNumber and duplicates list.
        DynamicObject[] dys = StdRsmServiceHelper.getStdRsmDys (stdRsmIds);
        // 3. 异步检测相似人才
        ThreadPools.executeOnce (this.getClass ().getName (),
                new CheckSimilarRunnable (dys, entryNumber, duplicates));
        // 4. 日志记录
        rsmOpRecordService.commonOpRecord (rsmDys, OpDefEnum.RECOVERY_STDRSM);
    }


}
