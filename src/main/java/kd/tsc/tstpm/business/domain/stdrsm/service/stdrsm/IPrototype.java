package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 标准简历原型：由简历数据生成标准简历数据
 */
public interface IPrototype extends ResumeDao {

    /**
     * 按简历 src 生成标准简历
     *
     * @param src    简历
     * @param target 标准简历
     * @return 生成的标准简历
     */
    DynamicObject clone(DynamicObject src, DynamicObject target);
}
