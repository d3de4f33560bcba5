package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DuplicateFieldService returns a Boolean, which callers unbox; OperateRecordFieldService returns
 * the list of changed fields.
 */
public interface FieldService {

    /**
     * 判断是否重复规则字段有改变
     */
    Object getChangeFieldValues(DynamicObject dy, Long stdRsmId);

}
