package kd.tsc.tstpm.business.domain.stdrsm.service.duplicate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;

/**
 * Entry point for duplicate and similar checks on resumes, and for merging, clearing or querying
 * the similarity results.
 */
public interface DuplicateService {

    /**
     * Precise check over params keyed by entity number. The returned context carries any duplicate
     * ids found.
     */
    Context doCheckDuplicate(Map<String, DynamicObjectCollection> params, Boolean recordLogger);

    /**
     * 疑似查重
     *
     * @param params:数据参数 params
     */
    void doCheckSimilar(Map<String, DynamicObjectCollection> params);

    /**
     * 合并简历
     *
     * @param mergeFrom :来源对象
     * @param mergeTo   :合并目标
     */
    void mergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);

    /**
     * 取消疑似
     *
     * @param stdRsmId   标准简历ID
     * @param similarId: 疑似简历ID
     */
    void unSuspectStdRsm(Long stdRsmId, Long similarId);

    /**
     * 返回列表是否存在疑似
     *
     * @param stdRsmIdList 标准简历ID列表
     * @return 标准简历ID与是否存在疑似数据的对应关系
     */
    Map<Long, Boolean> batchQuerySimilarList(List<Long> stdRsmIdList);

    /**
     * 取当前系统疑似
     *
     * @return 疑似数量合计
     */
    Long getSysDuplicateDys(List<Long> stdRsmIdList);
}
