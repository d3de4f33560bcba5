/*
 * Manages a resume's work-relation rows in entity tstpm_srrsmworkrela. It merges page-cache rows
 * with stored ones into a list sorted by sortAllDy, and saves or deletes rows inside a transaction
 * followed by RsmCommonHelper.executeUpdateExp. A resume without an id, or data source "1", is
 * changed only in the page cache.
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

public class RsmWorkRelHelper {

    private static final Log logger = LogFactory.getLog(RsmWorkRelHelper.class);

    /**
     * Service helper bound to tstpm_srrsmworkrela; this class uses it for every read and write.
     */
    private static final HRBaseServiceHelper WORKRELSERVICEHELPER = new HRBaseServiceHelper("tstpm_srrsmworkrela");

    private RsmWorkRelHelper() {
    }

    /**
     * Asks RsmExpCommonHelper for this resume's rows, passing the given ids as exclusions.
     */
    public static List<DynamicObject> findWorkRel(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, WORKRELSERVICEHELPER);
    }


    /**
     * Single "in" query; ids without a stored row produce no element.
     */
    public static DynamicObject[] findWorkRel(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return WORKRELSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());

    }

    /**
     * Does nothing for null or empty input. Saving and executeUpdateExp run in one scope. Any
     * failure marks rollback, is logged and is rethrown as TSCBizException, and the scope is
     * closed in finally.
     */
    public static void saveRsmWorkRelation(List<DynamicObject> workRelSorts, Long rsmId,IPageCache pageCache) {
        if (workRelSorts == null || workRelSorts.isEmpty()) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            WORKRELSERVICEHELPER.save(workRelSorts.toArray(new DynamicObject[workRelSorts.size()]));

            // false identifies the save path; deleteWorkRel passes true.
            RsmCommonHelper.executeUpdateExp(rsm,workRelSorts,"tstpm_srrsmworkrela", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("addOrUpdate workRel exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }


    public static void deleteWorkRel(IPageCache pageCache, Long deleteWorkRelId,Long rsmId,String dataSource) {
        // No resume id, or data source "1", means only the cached copy is removed.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, deleteWorkRelId ,"tstpm_srrsmworkrela");
            return;
        }

        // Other rows of the resume, read before the delete and passed to executeUpdateExp after
        // it.
        List<DynamicObject> workRelList = findWorkRel(rsmId, new Object[]{deleteWorkRelId});

        DynamicObject[] delWorkRelArr = findWorkRel(new Object[]{deleteWorkRelId});
        // An id with no stored row ends the method without any write.
        if (delWorkRelArr==null || delWorkRelArr.length <= 0) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            WORKRELSERVICEHELPER.deleteOne(deleteWorkRelId);

            RsmCommonHelper.executeUpdateExp(rsm,workRelList,"tstpm_srrsmworkrela", pageCache, true);

        } catch (Exception ex) {
            logger.error("delete RsmWorkRel data error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

    }

    /**
     * Cached rows are added first. Their non-zero ids are excluded from the stored lookup, so
     * stored copies of cached rows are not added twice. Example: cache ids [2, 0] and rsmId 8 give
     * both cached rows plus every stored row of resume 8 except 2, sorted by sortAllDy. With rsmId
     * null or 0, or cacheDataList null, only cached rows are used.
     */
    public static List<DynamicObject> getAllWorkRelSortList(Long rsmId,List<DynamicObject> cacheDataList) {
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
            allExps.addAll(findWorkRel(rsmId, cacheIdList.toArray()));
        }

        if(!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortAllDy(allExps);
        }else{
            // No rows gives an empty mutable list rather than null.
            return Lists.newArrayListWithExpectedSize(49);
        }
    }
}
