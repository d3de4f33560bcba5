/*
 * Produces the next version of an existing standard resume. It copies the stored version into a
 * fresh object and overlays only the resume's non-empty values. It then gives the copy a new id
 * and updates the modifier and modify time.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.prototype;

import java.time.LocalDateTime;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * 更新标准简历原型：在原标准简历上叠加简历的新值，生成新版本的标准简历
 */
public class UpdateStdRsmPrototype extends AbstractStdRsmPrototype {

    /**
     * 返回新对象：原标准简历 target 的全部值，再用简历 src 上有值的字段覆盖。新对象取新的 id（新版本），
     * 保留原来的 mid、boid 和 sourcevid（更新前的版本），target 本身不变
     */
    @Override
    public DynamicObject clone(DynamicObject src, DynamicObject target) {
        // A new object of the same type, so the caller's stored version is never changed.
        DynamicObject stdRsm = new DynamicObject(target.getDynamicObjectType());
        // Starts from every value of the stored version, including mid, boid, sourcevid, creator
        // and createtime.
        HRDynamicObjectUtils.copy(target, stdRsm);
        // onlyFilled is true, so empty resume values never erase stored data.
        copyResumeFields(src, stdRsm, true);
        // Only the row id changes, which makes this a new version row of the same business object.
        stdRsm.set("id", ORM.create().genLongId(stdRsm.getDataEntityType().getName()));
        stdRsm.set("modifier", RequestContext.get().getCurrUserId());
        stdRsm.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        return stdRsm;
    }
}
