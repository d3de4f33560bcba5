/*
 * Reads, saves and deletes the education experiences of a resume through one service helper bound
 * to the tstpm_srrsmeduexp entity, and keeps the resume's highest-education data in step with
 * them. Saving expects an already sorted list, copies its first entry's data onto the resume, then
 * persists the list and refreshes the experience data inside one required transaction. Deleting
 * has two paths. Unsaved resumes, or data source "1", only edit the page cache; stored data
 * re-ranks the remaining records, deletes the row and refreshes, all in one transaction.
 * getAllEduExpSortList merges cached entries with the stored ones not already cached, then sorts
 * them.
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

public class RsmEduExpHelper {
    private static final Log logger = LogFactory.getLog(RsmEduExpHelper.class);
    /**
     * Shared by every query, save, update and delete in this class, and by other helpers that pass
     * it to the generic experience loader.
     */
    public static final HRBaseServiceHelper EDUEXPSERVICEHELPER = new HRBaseServiceHelper("tstpm_srrsmeduexp");

    private RsmEduExpHelper() {
    }

    /**
     * 根据简历id，查询简历的教育经历
     *
     * @param rsmId      简历id
     * @param excludeIds 排除的数据的id
     * @return 简历对应的教育经历
     */
    public static List<DynamicObject> findEduExps(Long rsmId, Object[] excludeIds) {
        // Loads the records whose rsm equals rsmId, minus the excluded ids; a null or empty
        // exclusion array returns every record of the resume.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, EDUEXPSERVICEHELPER);
    }

    /**
     * 根据id项查询教育经历
     *
     * @param ids 要查询的数据的id集合
     * @return 查询到的教育经历
     */
    public static DynamicObject[] findEduExps(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return EDUEXPSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Persists a non-empty education list whose first element is treated as the highest education,
     * so callers must pass it already sorted; a null or empty list returns before the resume is
     * even loaded. Any failure marks the transaction for rollback, is logged and is rethrown as
     * TSCBizException.
     */
    public static void saveRsmEduExp(List<DynamicObject> eduExpSorts, Long rsmId, IPageCache pageCache) {
        if (eduExpSorts == null || eduExpSorts.isEmpty()) {
            return;
        }
        //设置简历最高学历经历
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        ResumeExpSortHelper.setHighestEduInfo(eduExpSorts.get(0), rsm);
        // The save and the follow-up refresh share one transaction, and the finally block closes
        // the handle on both success and failure.
        TXHandle tx = TX.required();
        try {
            EDUEXPSERVICEHELPER.save(eduExpSorts.toArray(new DynamicObject[eduExpSorts.size()]));
            // Receives the resume already changed by setHighestEduInfo; the false flag is what
            // separates this save refresh from the delete path, which passes true.
            RsmCommonHelper.executeUpdateExp(rsm, eduExpSorts, "tstpm_srrsmeduexp", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

    /**
     * 删除教育经历，同时需要删除缓存的值
     *
     * @param pageCache        缓存
     * @param deleteEduExpId   删除教育经历的id
     * @param rsmId            当前简历的id
     * @param dataSource       数据来源
     */
    public static void deleteEduExp(IPageCache pageCache, Long deleteEduExpId,
                                    Long rsmId, String dataSource) {
        // A null or zero resume id, or data source "1", is handled purely as cache data: the entry
        // is removed from the page cache and no database call is made.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, deleteEduExpId, "tstpm_srrsmeduexp");
        } else {
            // The remaining experiences (all except the one being deleted) are loaded before the
            // delete so they can be re-ranked if the deleted one was the highest education.
            List<DynamicObject> eduExpList = findEduExps(rsmId, new Object[]{deleteEduExpId});
            DynamicObject[] delEduExpArr = findEduExps(new Object[]{deleteEduExpId});
            // If the id is no longer in storage, nothing is deleted and the cache is not
            // refreshed.
            if (delEduExpArr != null && delEduExpArr.length > 0) {
                DynamicObject delEduExp = delEduExpArr[0];
                TXHandle tx = TX.required();
                try {
                    DynamicObject rsm = RsmHelper.findOne(rsmId);
                    // Must run before deleteOne, because it reads ishighestedu from the loaded
                    // record and may rewrite the resume's highest-education data.
                    updateRsmAndEduExp(rsm, delEduExp, eduExpList);
                    EDUEXPSERVICEHELPER.deleteOne(deleteEduExpId);
                    RsmCommonHelper.executeUpdateExp(rsm, eduExpList, "tstpm_srrsmeduexp", pageCache, true);
                } catch (Exception ex) {
                    logger.error("delete RsmEduExp data error", ex);
                    tx.markRollback();
                    throw new TSCBizException(ex);
                } finally {
                    tx.close();
                }
            }
        }
    }


    /**
     * 修改简历和被删除的教育经历
     *
     * @param rsm          简历
     * @param delEduExp    被删除的教育经历
     * @param eduExpList   简历的教育经历列表
     */
    private static void updateRsmAndEduExp(DynamicObject rsm, DynamicObject delEduExp,
                                           List<DynamicObject> eduExpList) {
        // Acts only when the deleted record carried the ishighestedu flag. The remaining entries
        // are then sorted and the first one supplies the resume's new highest education. When none
        // remain, the resume's highest-education info is cleared. In both cases the resume row is
        // updated; a non-highest deletion leaves the resume untouched.
        if (delEduExp.getBoolean("ishighestedu")) {
            if (!eduExpList.isEmpty()) {
                eduExpList = ResumeExpSortHelper.sortRsmEduExp(eduExpList);
                ResumeExpSortHelper.setHighestEduInfo(eduExpList.get(0), rsm);
                // Every remaining record is written back, so whatever setHighestEduInfo changed on
                // the new first entry is persisted along with the others.
                EDUEXPSERVICEHELPER.update(eduExpList.toArray(new DynamicObject[eduExpList.size()]));
            } else {
                ResumeExpSortHelper.setHighestEduInfo(null, rsm);
            }
            RsmHelper.rsmServiceHelper.updateOne(rsm);
        }
    }

    /**
     * Builds the full sorted list for a resume: cached entries first, then, for a saved resume,
     * stored entries whose ids are not among the cached non-zero ids, so an edited entry appears
     * once in its cached form. Example: the cache holds ids 0 and 7 and storage holds 7 and 9; the
     * result holds the new entry, the cached 7 and the stored 9, then sorted. A null cache list
     * skips the storage lookup entirely.
     */
    public static List<DynamicObject> getAllEduExpSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }

        if (rsmId != null && rsmId != 0 && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData: cacheDataList) {
                long id = cacheData.getLong("id");
                // Id 0 marks an entry that was never saved; it cannot match a stored row, so it is
                // kept out of the exclusion list.
                if (id != 0) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findEduExps(rsmId, cacheIdList.toArray()));
        }

        if (!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortRsmEduExp(allExps);
        }
        return Lists.newArrayListWithExpectedSize(49);
    }

    /**
     * 根据rsmId查询出最高学历经历
     * @param rsmId 简历id
     * @return 最高学历经历
     */
    public static DynamicObject getHighestEducation(Long rsmId) {
        QFilter qFilter = new QFilter("rsm", "in", rsmId);
        qFilter.and("ishighestedu", "=", true);
        return EDUEXPSERVICEHELPER.loadDynamicObject(qFilter);
    }

}
