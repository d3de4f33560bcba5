package kd.tsc.tsrbs.business.domain.rsm.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.business.domain.rsm.common.entity.AppArfBo;

/**
 * 简历业务对象：简历、投递、岗位以及各子页面的分录数据。
 * The members are those of {@link AppArfBo}; this type is the name the resume services use.
 */
public class AppResumeBo extends AppArfBo {

    private static final long serialVersionUID = 3902181630425174617L;

    public AppResumeBo(DynamicObject rsm) {
        super(rsm);
    }

    public AppResumeBo(DynamicObject rsm, DynamicObject delivery) {
        super(rsm, delivery);
    }

    /**
     * Copies as {@link AppArfBo#AppArfBo(AppArfBo)} does: the copy shares the resume, the delivery
     * and the entry map of the source.
     */
    public AppResumeBo(AppResumeBo bo) {
        super(bo);
    }
}
