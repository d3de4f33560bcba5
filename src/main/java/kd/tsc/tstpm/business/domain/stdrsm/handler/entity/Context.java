package kd.tsc.tstpm.business.domain.stdrsm.handler.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @desc resume上下文
 */
public interface Context extends Serializable {


    /**
     * 主表字段容器
     * @return
     */
    DynamicObject getResumeMainDy();

    /**
     * 重复简历
     * @return
     */
    Set<Long> getDuplicateRsm();

    /**
     * 获取所有的分录Map
     *
     * @return
     */
    Map<String, DynamicObjectCollection> getRsmEntryMap();

    /**
     * 获取指定分录
     *
     * @param entryNumber
     * @return
     */
    DynamicObjectCollection getDynamicObjectMap(String entryNumber);

    /**
     * 相似简历
     * @return
     */
    Set<Long> getSimilarIds();
}
