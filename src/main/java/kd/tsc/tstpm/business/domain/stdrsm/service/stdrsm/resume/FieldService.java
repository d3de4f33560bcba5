package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The shown implementation returns a Boolean, which callers unbox.
 */
public interface FieldService {

    /**
     * 判断是否重复规则字段有改变
     */
    Object getChangeFieldValues(DynamicObject dy, Long stdRsmId);

}
