/*
 * Selects how changed field values are produced for a resume business type. Each constant
 * implements FieldService by creating a fresh DuplicateFieldService or OperateRecordFieldService
 * on every call, passing the record and standard resume id straight through.
 */
package kd.tsc.tstpm.business.domain.stdrsm.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.DuplicateFieldService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.FieldService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.OperateRecordFieldService;

public enum RsmBizEnum implements FieldService {
    /**
     * 重复的简历
     */
    RESUME_DUPLICATE {
        @Override
        public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
            return new DuplicateFieldService().getChangeFieldValues(dy, stdRsmId);
        }
    },

    /**
     * 操作记录
     */
    RESUME_OPERATE_RECORD {
        @Override
        public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
            return new OperateRecordFieldService().getChangeFieldValues(dy, stdRsmId);
        }
    };
}
