package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import java.util.List;
import java.util.Map;

/**
 * 标准简历状态服务（拉黑、删除及其恢复）
 */
public interface ResumeStatusService extends ResumeDao {

    /**
     * 设置恢复后需要参与疑似检测的分录实体
     */
    void setDuplicates(String... entryNumber);

    /**
     * 设置标准简历主实体
     */
    void setEntryNumber(String entryNumber);

    /**
     * 修改单个标准简历的数据状态
     */
    void changeResumeStatus(Long mid);

    /**
     * 批量修改标准简历的数据状态
     */
    void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField);

    /**
     * 批量恢复标准简历为生效状态
     */
    void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField);

    /**
     * 校验标准简历的状态变更
     */
    boolean validateStatusChange(Long stdRsmId);
}
