/*
 * Manages a resume's work-experience rows in entity tstpm_srrsmworkexp and keeps the resume's
 * recent-work snapshot aligned with them. getAllEduWorkSortList merges cached and stored rows,
 * sorted by sortRsmWorkExp. Saving copies recent-work data from the first row into the resume
 * before writing. Deleting the row flagged isrecwork first rebuilds that snapshot from the rows
 * that remain. All writes share one transaction and end in RsmCommonHelper.executeUpdateExp; a
 * resume with no id, or data source "1", only changes the page cache.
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

public class RsmWorkExpHelper {

    private static final Log LOG = LogFactory.getLog(RsmWorkExpHelper.class);

    /**
     * Service helper for tstpm_srrsmworkexp, used here for reads; writes obtain a helper by entity
     * name.
     */
    private static final HRBaseServiceHelper WORKEXPHELPER =new HRBaseServiceHelper("tstpm_srrsmworkexp");

    private RsmWorkExpHelper() {
    }

    /**
     * Resume rows from RsmExpCommonHelper, passing the given ids as exclusions.
     */
    public static List<DynamicObject> findWorkExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, WORKEXPHELPER);
    }

    /**
     * Loads every stored row whose id appears in ids, using one query.
     */
    public static DynamicObject[] findWorkExps(Object[] ids) {
        return WORKEXPHELPER.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }


    /**
     * Cached rows are added first, and their non-zero ids are excluded from the stored lookup, so
     * a cached row is not duplicated by its stored copy. Example: cache ids [7, 0] with rsmId 4
     * gives both cached rows plus the stored rows of resume 4 other than 7. The whole list is then
     * sorted by sortRsmWorkExp. The store is skipped when rsmId is null or 0, or when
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
            allExps.addAll(findWorkExps(rsmId, cacheIdList.toArray()));
        }

        if (!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortRsmWorkExp(allExps);
        }
        // Nothing found gives an empty mutable list, not null.
        return Lists.newArrayListWithExpectedSize(49);
    }


    /**
     * Returns at once on null or empty input.
     */
    public static void saveRsmWorkExp(List<DynamicObject> sortResults,Long rsmId,IPageCache pageCache) {
        if (sortResults == null || sortResults.isEmpty()) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // The first element is treated as the recent work, so the caller's order decides which row
        // feeds the resume snapshot. This step runs before the transaction opens.
        ResumeExpSortHelper.setRecentWorkInfo(sortResults.get(0),rsm);
        // Saving and executeUpdateExp share one scope. A failure marks rollback, is logged and is
        // rethrown as TSCBizException, and finally closes the scope.
        TXHandle tx = TX.required();
        try {
            ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").
                    save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            RsmCommonHelper.executeUpdateExp(rsm,sortResults,"tstpm_srrsmworkexp", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }


    public static void deleteWorkExp(IPageCache pageCache, Long deleteWorkId,Long rsmId,String dataSource) {

        // With no resume id, or data source "1", only the cached entry is dropped and the store is
        // untouched.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, deleteWorkId,"tstpm_srrsmworkexp");
            return;
        }

        handleDeleteWorkExp(pageCache, deleteWorkId, rsmId);
    }

    /**
     * Loads the other rows and the row to delete before any write. A missing row ends the method
     * with no change.
     */
    private static void handleDeleteWorkExp(IPageCache pageCache, Long deleteWorkId, Long rsmId) {
        List<DynamicObject> workExpList = findWorkExps(rsmId, new Object[]{deleteWorkId});

        DynamicObject[] delWorkExpArr = findWorkExps(new Object[]{deleteWorkId});
        if (delWorkExpArr == null || delWorkExpArr.length <= 0) {
            return;
        }
        DynamicObject delWorkExp = delWorkExpArr[0];
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            //保留基本信息的最近工作经历快照
            handleDeleteWorkExpUpdateRsm(delWorkExp, rsm, workExpList);

            //删除工作经历
            ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").
                    deleteOne(deleteWorkId);
            // true marks this as the delete path; the save path passes false.
            RsmCommonHelper.executeUpdateExp(rsm,workExpList, "tstpm_srrsmworkexp", pageCache, true);
        } catch (Exception ex) {
            LOG.error("delete RsmWorkExp data error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

    /**
     * Acts only when the deleted row has isrecwork set. With no other rows, the snapshot is
     * cleared by passing null. Otherwise the rows are sorted, the first one becomes the new recent
     * work, and all of them are updated. In both cases the resume is written with updateOne.
     */
    private static void handleDeleteWorkExpUpdateRsm(DynamicObject delWorkExp, DynamicObject rsm, List<DynamicObject> workExpList) {
        if (delWorkExp.getBoolean("isrecwork")) {
            if (workExpList == null || workExpList.isEmpty()) {
                ResumeExpSortHelper.setRecentWorkInfo(null, rsm);
            }else {
                workExpList = ResumeExpSortHelper.sortRsmWorkExp(workExpList);
                ResumeExpSortHelper.setRecentWorkInfo(workExpList.get(0), rsm);
                ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").update(workExpList.toArray(new DynamicObject[workExpList.size()]));
            }
            RsmHelper.rsmServiceHelper.updateOne(rsm);
        }
    }


}
