/*
 * Provides one shared service helper for the "tstpm_arfrsmawrhon" entity and builds a sorted list
 * of a resume's award records for display. getAllEduExpSortList puts the page-cache drafts first.
 * It then loads the resume's stored rows, passing the ids of saved drafts as excludeIds, so that a
 * row edited in the cache is not loaded a second time from the database. The merged list is
 * ordered by the award date field.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper.arf;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmExpCommonHelper;

public class ARFRsmAwrhonHelper extends HRBaseServiceHelper {
    public static final String AWARDDATE = "awarddate";

    public ARFRsmAwrhonHelper(String entityName) {
        super(entityName);
    }

    public static ARFRsmAwrhonHelper getInstance() {
        return Instance.ARF_RSMAWRHON_HELPER;
    }

    /**
     * A holder class: the shared instance is built on the first call to getInstance or
     * findEduExps, when the JVM initialises this nested class.
     */
    private static class Instance {

        private static final ARFRsmAwrhonHelper ARF_RSMAWRHON_HELPER = new ARFRsmAwrhonHelper("tstpm_arfrsmawrhon");
    }

    public static List<DynamicObject> findEduExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, Instance.ARF_RSMAWRHON_HELPER);
    }

    public static List<DynamicObject> getAllEduExpSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // A null cache list skips the database lookup even for a saved resume, while an empty list
        // still loads every stored row. For example, with cache ids 5 and 0, excludeIds is [5].
        if (rsmId != null && rsmId != 0L && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                // An id of 0 marks a draft that has not been saved, so there is no stored copy to
                // exclude.
                if (id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findEduExps(rsmId, cacheIdList.toArray()));
        }
        if (!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortByProperty(allExps, AWARDDATE);
        }
        // With nothing cached and nothing stored, a new empty mutable list is returned.
        return Lists.newArrayListWithExpectedSize(49);
    }
}
