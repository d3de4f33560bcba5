package kd.tsc.tstpm.business.domain.stdrsm.service.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 历史模型service
 */
public interface HisModelService {

    /**
     * 批量保存标准简历分录实体历史记录
     */
    void batchSaveHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event);

    /**
     * 批量编辑标准简历分录实体历史记录
     */
    void batchEditHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event);
}
