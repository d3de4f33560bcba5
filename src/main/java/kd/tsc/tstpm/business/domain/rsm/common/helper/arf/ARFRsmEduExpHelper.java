/*
 * Manages a resume's education experiences stored in "tstpm_arfrsmeduexp". Saves and deletes are
 * mirrored into "tstpm_srrsmeduexp" through RsmCommonHelper.executeUpdateExp, and the resume's
 * highest-education fields are kept in step. Saving treats the first list element as the highest
 * education. Deleting recalculates the highest education only when the removed row carried
 * ishighestedu. Both write paths run inside TX.required(); on failure they mark a rollback, log
 * the error and rethrow it as TSCBizException. getAllEduExpSortList merges cached drafts with
 * stored rows in the education sort order.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper.arf;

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
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmExpCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

public class ARFRsmEduExpHelper {

    private static final Log logger = LogFactory.getLog(ARFRsmEduExpHelper.class);

    /**
     * This field is public, so other classes can read and write this entity through the same
     * helper.
     */
    public static final HRBaseServiceHelper EDUEXPSERVICEHELPER = new HRBaseServiceHelper("tstpm_arfrsmeduexp");

    private ARFRsmEduExpHelper() {
    }


    public static List<DynamicObject> findEduExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, EDUEXPSERVICEHELPER);
    }

    /**
     * Loads the rows with the given ids directly, with no filter on the resume. An id that is not
     * stored yields no element.
     */
    public static DynamicObject[] findEduExps(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return EDUEXPSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    // 同步单据和套打中的数据，并更新到数据库中
    public static void saveRsmEduExp(List<DynamicObject> eduExpSorts, Long rsmId, IPageCache pageCache) {
        if (eduExpSorts == null || eduExpSorts.isEmpty()) {
            return;
        }
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // The first element becomes the highest education, so callers must pass a list that is
        // already sorted, such as the output of getAllEduExpSortList. This runs before the
        // transaction opens.
        ResumeExpSortHelper.setHighestEduInfo(eduExpSorts.get(0), rsm);

        TXHandle tx = TX.required();
        try {
            EDUEXPSERVICEHELPER.save(eduExpSorts.toArray(new DynamicObject[eduExpSorts.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, eduExpSorts, "tstpm_srrsmeduexp", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            // The close call sits in finally, so the handle is released on both the success path
            // and the rethrow path.
            tx.close();
        }
    }

    // 同步单据和套打中被删除的教育经历，并更新到数据库
    public static void deleteEduExp(IPageCache pageCache, Long deleteEduExpId, Long rsmId, String dataSource) {
        // 新建简历时仅删除缓存数据
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            // A dataSource of "1" takes this cache-only path even for a saved resume.
            RsmHelper.deleteCacheData(pageCache, deleteEduExpId, "tstpm_srrsmeduexp");
            return;
        }
        // 获取除被删除经历外的其余经历
        List<DynamicObject> eduExpList = findEduExps(rsmId, new Object[] {deleteEduExpId});
        // 查询被删除的经历
        DynamicObject[] delEduExpArr = findEduExps(new Object[] {deleteEduExpId});

        // When no stored row matches the id, the method returns without touching the cache or the
        // database.
        if (delEduExpArr != null && delEduExpArr.length > 0) {
            DynamicObject delEduExp = delEduExpArr[0];
            TXHandle tx = TX.required();
            try {
                // 更新最高学历信息
                DynamicObject rsm = RsmHelper.findOne(rsmId);
                // The highest-education recalculation runs before deleteOne, inside the same
                // transaction, so the resume update and the deletion are rolled back together.
                updateRsmAndEduExp(rsm, delEduExp, eduExpList);
                // 删除此条数据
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

    /**
     * Acts only when the deleted row was the highest education; otherwise neither the resume nor
     * the remaining rows are written.
     */
    private static void updateRsmAndEduExp(DynamicObject rsm, DynamicObject delEduExp, List<DynamicObject> eduExpList) {
        if (delEduExp.getBoolean("ishighestedu")) {
            // 被删除的经历是最高学历时，重新设置最高学历信息
            if (!eduExpList.isEmpty()) {
                // 更新最高学历信息
                eduExpList = ResumeExpSortHelper.sortRsmEduExp(eduExpList);
                // Reassigning the parameter does not change which list object deleteEduExp later
                // passes to executeUpdateExp.
                ResumeExpSortHelper.setHighestEduInfo(eduExpList.get(0), rsm);
                // 更新旧的最高教育经历数据
                EDUEXPSERVICEHELPER.update(eduExpList.toArray(new DynamicObject[eduExpList.size()]));
            } else {
                // When no experience remains, null is passed, so the resume keeps no source row
                // for its highest-education info.
                ResumeExpSortHelper.setHighestEduInfo(null, rsm);
            }
            // The resume row is written only in this branch, that is, only when the deleted row
            // held the highest education.
            RsmHelper.rsmServiceHelper.updateOne(rsm);
        }
    }


    // 汇总教育经历 rsmId为主键主数据id: 为0时代表是新建简历，都根据缓存中的数据展示，若不为0，就汇总库＋缓存;cacheDataList为缓存中的草稿数据
    public static List<DynamicObject> getAllEduExpSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // A null cache list skips the database lookup. Saved drafts (id not 0) are excluded from
        // the lookup so they appear only once.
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
            // The merged list must go through sortRsmEduExp, because saveRsmEduExp takes element 0
            // as the highest education.
            return ResumeExpSortHelper.sortRsmEduExp(allExps);
        }
        return Lists.newArrayListWithExpectedSize(49);
    }
}
