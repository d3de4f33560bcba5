/*
 * Reads, saves and deletes a resume's language-ability rows in entity tstpm_srrsmlangabl, and
 * merges rows held in the page cache with stored ones. getAllLangAblSortList builds the sorted
 * combined list. saveRsmLangAbl and deleteLangAbl write inside a transaction and then pass the
 * resume, the rows and the page cache to RsmCommonHelper.executeUpdateExp. A resume with no id, or
 * data source "1", is handled only in the page cache.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class RsmLangAblHelper {

    private static final Log logger = LogFactory.getLog(RsmLangAblHelper.class);

    /**
     * Shared service helper bound to tstpm_srrsmlangabl; every query, save and delete in this
     * class goes through it.
     */
    private static final HRBaseServiceHelper LANGABLSERVICEHELPER = new HRBaseServiceHelper("tstpm_srrsmlangabl");

    private RsmLangAblHelper() {
    }

    /**
     * Delegates to RsmExpCommonHelper with this entity's helper, passing the given ids on as the
     * ones to exclude.
     */
    public static List<DynamicObject> findLangAbl(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, LANGABLSERVICEHELPER);
    }


    /**
     * Runs one query with an "in" filter, so ids that have no stored row are simply missing from
     * the result.
     */
    public static DynamicObject[] findLangAbl(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return LANGABLSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Does nothing for a null or empty list. TX.required gives the transaction scope. Any failure
     * while saving or in executeUpdateExp marks the scope for rollback, is logged and is rethrown
     * as TSCBizException; finally always closes the scope.
     */
    public static void saveRsmLangAbl(List<DynamicObject> langAblSorts, Long rsmId,IPageCache pageCache) {
        if (langAblSorts == null || langAblSorts.isEmpty()) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            LANGABLSERVICEHELPER.save(langAblSorts.toArray(new DynamicObject[0]));
            // The last argument is false here and true in deleteLangAbl; that flag is the only
            // difference between the two calls.
            RsmCommonHelper.executeUpdateExp(rsm,langAblSorts,"tstpm_srrsmlangabl", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

    }

    public static void deleteLangAbl(IPageCache pageCache,Long deleteLangAblId,Long rsmId,String dataSource) {
        // With no resume id, or data source "1", only the cached entry is removed through
        // RsmHelper.deleteCacheData and the store is not touched.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, deleteLangAblId,"tstpm_srrsmlangabl");
            return;
        }

        // Loaded before the delete so the list holds the resume's other rows, which are then
        // passed to executeUpdateExp.
        List<DynamicObject> langAblList = findLangAbl(rsmId, new Object[]{deleteLangAblId});
        DynamicObject[] dellangAblArr = findLangAbl(new Object[]{deleteLangAblId});
        // When the row is not stored, the method returns without deleting or updating anything.
        if (dellangAblArr == null || dellangAblArr.length <= 0) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            LANGABLSERVICEHELPER.deleteOne(deleteLangAblId);
            RsmCommonHelper.executeUpdateExp(rsm,langAblList,"tstpm_srrsmlangabl", pageCache, true);
        } catch (Exception ex) {
            logger.error("delete RsmlangAbl data error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

    }

    /**
     * Cached rows come first, then the stored rows of the resume whose ids are not cached. Cached
     * rows with id 0 are left out of the exclusion list. Example: the cache holds ids 0 and 5 for
     * resume 9, so the lookup excludes [5]. The result is both cached rows plus every stored row
     * except 5, sorted by sortAllDy. The store is not queried when rsmId is null or 0, or when
     * cacheDataList is null.
     */
    public static List<DynamicObject> getAllLangAblSortList(Long rsmId,List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }

        if (rsmId != null && rsmId != 0L && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                if(id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findLangAbl(rsmId, cacheIdList.toArray()));
        }

        if(!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortAllDy(allExps);
        }
        // When nothing is found, this branch returns an empty mutable list rather than null.
        return Lists.newArrayListWithExpectedSize(49);
    }
}
