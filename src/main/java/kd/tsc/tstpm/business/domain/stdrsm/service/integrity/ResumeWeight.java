/*
 * Strategy that scores a collection of records against the weight config rows for its entity.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历权重接口
 */
public interface ResumeWeight {

    int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList);
}
