package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 标准简历保存服务
 */
public interface ResumeService extends ResumeDao {

    /**
     * 按待保存的标准简历初始化本次保存的状态
     */
    void init(DynamicObject dy);

    /**
     * 设置参与查重的分录实体
     */
    void setDuplicateEntry(String... entryNumber);

    /**
     * 保存新的标准简历及其分录
     *
     * @param param    实体标识与数据
     * @param stdRsmId 标准简历id
     */
    void saveResume(Map<String, DynamicObjectCollection> param, Long stdRsmId);

    /**
     * 标准简历查重
     *
     * @param stdRsmDy  标准简历
     * @param entryList 参与查重的分录数据
     */
    void rsmCheckDuplicate(DynamicObject stdRsmDy, List<DynamicObjectCollection> entryList);

    /**
     * 更新标准简历字段，不生成历史版本
     */
    void updateStdRsmWithNoHistory(Long stdRsmId, Map<String, Object> updateMap);
}
