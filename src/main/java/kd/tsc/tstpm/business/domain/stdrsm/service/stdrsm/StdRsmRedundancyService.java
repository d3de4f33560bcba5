package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 重复明细数据服务
 */
public interface StdRsmRedundancyService {

    /**
     * 处理标准简历某分录的重复数据
     *
     * @param rsmCollection 标准简历主实体数据
     * @param collection    分录数据
     */
    void redundancy(DynamicObjectCollection rsmCollection, DynamicObjectCollection collection);
}
