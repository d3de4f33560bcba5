/*
 * Keeps a resume's project-experience rows in entity tstpm_srrsmprjexp in step with the page
 * cache. getAllEduWorkSortList merges cached and stored rows and sorts them with sortRsmPrjExp.
 * saveRsmPrjExp and deletePrjExp change the store inside a transaction and then call
 * RsmCommonHelper.executeUpdateExp with the resume, the rows and the page cache. A resume with no
 * id, or data source "1", only touches the cache.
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
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class RsmPrjExpHelper {

    private static final Log LOG = LogFactory.getLog(RsmWorkExpHelper.class);

    /**
     * Service helper for tstpm_srrsmprjexp, used for the lookups and the save in this class.
     */
    private static final HRBaseServiceHelper PRJEXPHELPER =new HRBaseServiceHelper("tstpm_srrsmprjexp");

    private RsmPrjExpHelper() {
    }

    /**
     * Rows of the resume, taken from RsmExpCommonHelper, with the given ids passed as exclusions.
     */
    public static List<DynamicObject> findPrjExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, PRJEXPHELPER);
    }


    /**
     * Loads all stored rows whose id is in ids, using a single "in" query.
     */
    public static DynamicObject[] findPrjExps(Object[] ids) {
        return PRJEXPHELPER.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }


    /**
     * The cached rows are added first. Their non-zero ids are then excluded from the stored
     * lookup, so a row that is both cached and stored appears once, as its cached copy. Example:
     * cache ids [3, 0] with rsmId 12 adds the stored rows of resume 12 other than 3. The merged
     * list is sorted by sortRsmPrjExp. No stored rows are read when rsmId is null or 0, or when
     * cacheDataList is null.
     */
    public static List<DynamicObject> getAllEduWorkSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }

        if (rsmId != null && rsmId != 0L && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                if (id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findPrjExps(rsmId, cacheIdList.toArray()));
        }

        if (!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortRsmPrjExp(allExps);
        }
        // Empty input gives an empty mutable list, not null.
        return Lists.newArrayListWithExpectedSize(49);
    }


    /**
     * Skips null or empty input. Loading the resume happens inside the try, so a failure there is
     * also rolled back, logged and rethrown as TSCBizException. The scope is closed in finally on
     * every path.
     */
    public static void saveRsmPrjExp(List<DynamicObject> sortResults,Long rsmId,IPageCache pageCache) {
        if (sortResults == null || sortResults.isEmpty()) {
            return;
        }
        TXHandle tx = TX.required();
        try {
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            PRJEXPHELPER.save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            // The last argument is false for saving; the delete path passes true.
            RsmCommonHelper.executeUpdateExp(rsm,sortResults,"tstpm_srrsmprjexp", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }


    public static void deletePrjExp(IPageCache pageCache, Long delPrjId,Long rsmId,String dataSource) {
        // With no resume id, or data source "1", the item is removed only from the page cache.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, delPrjId, "tstpm_srrsmprjexp");
            return;
        }

        // The resume's remaining rows, loaded before the delete and handed to executeUpdateExp
        // afterwards.
        List<DynamicObject> prjExpList= findPrjExps(rsmId, new Object[]{delPrjId});
        DynamicObject[] delPrjExpArr = findPrjExps(new Object[]{delPrjId});
        // When the id has no stored row, nothing is deleted and the cache logic is not run.
        if (delPrjExpArr == null || delPrjExpArr.length <= 0) {
            return;
        }
        TXHandle tx = TX.required();
        try {
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            // Gets a service helper by entity name for the same entity and deletes the single row.
            ResumeUtilsHelper.getServiceHelper("tstpm_srrsmprjexp").
                    deleteOne(delPrjId);
            RsmCommonHelper.executeUpdateExp(rsm,prjExpList, "tstpm_srrsmprjexp", pageCache, true);
        } catch (Exception ex) {
            LOG.error("delete RsmWorkExp data error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

}
