/*
 * Loads every experience row of one resume from whichever entity the passed service helper is
 * bound to, leaving out the given ids, and returns them as a list.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RsmExpCommonHelper {

    private RsmExpCommonHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static List<DynamicObject> findRsmExpDyList(Long rsmId, Object[] excludeIds, HRBaseServiceHelper serviceHelper) {
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(2);
        qFilters.add(new QFilter("rsm", "=", rsmId));
        if (excludeIds != null && excludeIds.length > 0) {
            qFilters.add(new QFilter("id", "not in", excludeIds));
        }
        DynamicObject[] rsmExpArr = serviceHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
        // Guava's newArrayList copies the array into a new ArrayList, so callers may add to or
        // remove from the result.
        return Lists.newArrayList(rsmExpArr);
    }
}
