/*
 * Contract for placing one talent into pools, given its entity collections keyed by entity number
 * and the pools to use, which may be empty.
 */
package kd.tsc.tstpm.business.domain.talentpool.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface ReserveService {

    void reserveTalentPool(final Map<String, DynamicObjectCollection> resumes, final DynamicObject[] poolDys);

}
