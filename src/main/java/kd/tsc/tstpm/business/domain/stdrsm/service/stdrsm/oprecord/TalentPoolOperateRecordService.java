/*
 * Records operation-log entries for standard resumes when they are reserved into a talent pool,
 * moved between pools, or recommended to positions. Each public method reads the current user name
 * from RequestContext and builds one text per affected resume through StdRsmORStructText with an
 * OpDefEnum code. It wraps each text with getStdRsmORModel and sends the whole list to
 * StdRsmOpRecordService in one batch. The service is a lazily created singleton, and its only
 * state is the shared StdRsmOpRecordService reference.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;

/**
 * 人才库相关的标准简历操作记录：储备、转库、推荐职位
 */
public class TalentPoolOperateRecordService {

    /**
     * Separator for several source pool names in one text, for example pools A and B become "A、B".
     */
    private static final String DELIMITER = "、";

    /**
     * Fetched once when the singleton is built and shared by all three record methods.
     */
    private final StdRsmOpRecordService stdRsmOpRecordService = StdRsmOpRecordService.getInstance();

    /**
     * Holder idiom: the instance is created when Instance is first loaded, which is the first
     * getInstance call, and JVM class initialization creates it exactly once.
     */
    public static TalentPoolOperateRecordService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Nested holder class whose static initializer builds the single instance.
     */
    private static class Instance {
        private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();
    }

    /**
     * Private so that only the holder class can construct the service.
     */
    private TalentPoolOperateRecordService() {
    }

    /**
     * 转库：每条新的储备记录记一条“从原人才库转移到目标人才库”
     *
     * @param reserveRecords   转入目标人才库的储备记录（stdrsm、talentpool）
     * @param oldTalentPoolIds 原人才库id
     */
    public void transferOpRecord(DynamicObject[] reserveRecords, List<Long> oldTalentPoolIds) {
        // The operator shown in every text of this batch is the user of the current request.
        String operatorName = RequestContext.get().getUserName();
        // All old pool names are joined into one string, so every record in the batch lists all
        // source pools, not only the pool a given resume came from.
        String oldTalentPoolNames = Arrays.stream(TalentPoolFunHelper.queryTalentPoolDtArrays(oldTalentPoolIds))
                .map(pool -> pool.getString("name")).collect(Collectors.joining(DELIMITER));
        // The list is sized to one model per reserve record, the exact count for a transfer.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(reserveRecords.length);
        for (DynamicObject reserveRecord : reserveRecords) {
            DynamicObject stdRsmDy = reserveRecord.getDynamicObject("stdrsm");
            // The text arguments are, in order: operator, candidate full name, old pool names,
            // target pool name read through the dotted path on the reserve record.
            String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.TRANSFER_POOL, operatorName,
                    stdRsmDy.getString("fullname"), oldTalentPoolNames, reserveRecord.getString("talentpool.name"));
            modelList.add(stdRsmOpRecordService.getStdRsmORModel(stdRsmDy, OpDefEnum.TRANSFER_POOL, opText, null));
        }
        // One batch call covers all transferred records.
        stdRsmOpRecordService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 储备：保存成功的每条储备记录记一条“储备到人才库”，未生成的记录（null）跳过
     *
     * @param reserveRecords  储备记录（stdrsm、talentpool）
     * @param operationResult 储备记录的保存结果
     */
    public void reserveOpRecord(DynamicObject[] reserveRecords, OperationResult operationResult) {
        String operatorName = RequestContext.get().getUserName();
        // Both sides are compared as strings, so the check does not depend on the type of the
        // returned primary keys; for example 1001L and "1001" both become "1001".
        Set<String> successIds = operationResult.getSuccessPkIds().stream().map(String::valueOf).collect(Collectors.toSet());
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(reserveRecords.length);
        for (DynamicObject reserveRecord : reserveRecords) {
            // Null entries and records whose save did not succeed produce no log entry.
            if (reserveRecord == null || !successIds.contains(String.valueOf(reserveRecord.getLong("id")))) {
                continue;
            }
            DynamicObject stdRsmDy = reserveRecord.getDynamicObject("stdrsm");
            String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.RESERVE_TO_STDRSM, operatorName,
                    stdRsmDy.getString("fullname"), reserveRecord.getString("talentpool.name"));
            modelList.add(stdRsmOpRecordService.getStdRsmORModel(stdRsmDy, OpDefEnum.RESERVE_TO_STDRSM, opText, null));
        }
        // Nothing is sent when no reserve record was saved.
        if (!modelList.isEmpty()) {
            stdRsmOpRecordService.sendStdRsmOpRecord(modelList);
        }
    }

    /**
     * 推荐职位：每个职位下推荐成功（不在失败列表中）的每位候选人记一条“推荐到职位”
     *
     * @param candidateIds  标准简历id
     * @param positionIds   职位id
     * @param failPositions 推荐失败的职位及其标准简历
     */
    public void recommondOpRecord(List<Long> candidateIds, List<Long> positionIds, List<RsmRecommend.FailPosition> failPositions) {
        // An empty candidate or position list gives no resume and position pairs, so the method
        // returns before any query.
        if (candidateIds.isEmpty() || positionIds.isEmpty()) {
            return;
        }
        String operatorName = RequestContext.get().getUserName();
        DynamicObject[] stdRsmDys = StdRsmServiceHelper.getStdRsmDys(candidateIds);
        DynamicObject[] positionDys = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        // Capacity is resumes × positions, the upper bound; for example 3 resumes and 2 positions
        // gives 6.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(stdRsmDys.length * positionDys.length);
        for (DynamicObject positionDy : positionDys) {
            long positionId = positionDy.getLong("id");
            // Collects the resumes that failed for this position only; fail entries without a
            // position are ignored. For example, if resume 11 failed for position 7, it gets no
            // record for position 7 but still gets one for every other position.
            Set<Long> failStdRsmIds = failPositions.stream()
                    .filter(fail -> fail.getPositionDy() != null && fail.getPositionDy().getLong("id") == positionId)
                    .flatMap(fail -> fail.getStdRsmDys().stream())
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toSet());
            // The position label has the form "number-name", for example "P001-Engineer".
            String positionName = positionDy.getString("number") + "-" + positionDy.getString("name");
            for (DynamicObject stdRsmDy : stdRsmDys) {
                // Resumes that failed for this position are skipped.
                if (failStdRsmIds.contains(stdRsmDy.getLong("id"))) {
                    continue;
                }
                String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.RECOMMEND_TO_POSITION,
                        operatorName, stdRsmDy.getString("fullname"), positionName);
                modelList.add(stdRsmOpRecordService.getStdRsmORModel(stdRsmDy, OpDefEnum.RECOMMEND_TO_POSITION, opText, null));
            }
        }
        // Nothing is sent when every pair failed.
        if (!modelList.isEmpty()) {
            stdRsmOpRecordService.sendStdRsmOpRecord(modelList);
        }
    }
}
