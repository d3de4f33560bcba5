/*
 * Provides a shared service helper for the "tstpm_arfrsminterexp" entity and merges a resume's
 * cached drafts with its stored records for display. The drafts come first. Stored rows are then
 * loaded with the ids of saved drafts excluded, so that an edited row appears once, and the result
 * is ordered by sortRsminterExp.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper.arf;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmExpCommonHelper;

public class ARFRsmInterexpHelper extends HRBaseServiceHelper{

    public ARFRsmInterexpHelper(String entityName) {
        super(entityName);
    }

    public static ARFRsmInterexpHelper getInstance() {
        return Instance.ARF_RSMINTEREXP_HELPER;
    }

    private static class Instance {

        private static final ARFRsmInterexpHelper ARF_RSMINTEREXP_HELPER = new ARFRsmInterexpHelper("tstpm_arfrsminterexp");
    }

    /**
     * Despite its name, this queries the "tstpm_arfrsminterexp" entity through the holder's
     * instance.
     */
    public static List<DynamicObject> findEduExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, Instance.ARF_RSMINTEREXP_HELPER);
    }

    public static List<DynamicObject> getAllEduExpSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // This runs only for a saved resume with a non-null cache list. Drafts with id 0 have no
        // stored copy, so they are never excluded.
        if (rsmId != null && rsmId != 0L && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                if (id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findEduExps(rsmId, cacheIdList.toArray()));
        }
        if (!allExps.isEmpty()) {
            // An empty merge falls through to a new empty mutable list instead of being sorted.
            return ResumeExpSortHelper.sortRsminterExp(allExps);
        }
        return Lists.newArrayListWithExpectedSize(49);
    }
}
