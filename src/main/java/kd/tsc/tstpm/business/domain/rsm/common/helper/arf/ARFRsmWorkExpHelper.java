/*
 * Loads, merges, sorts, saves and deletes the work-experience records of a resume. Reads go
 * through WORKEXPHELPER on entity "tstpm_arfrsmworkexp", while saves, updates and deletes go
 * through the service helper for "tstpm_srrsmworkexp". getAllEduWorkSortList merges page-cache
 * entries with stored records not already in the cache, then sorts them. saveRsmWorkExp expects
 * that sorted list: it copies the first entry's recent-work info onto the resume and then saves
 * inside one transaction. deleteWorkExp either drops the entry from the page cache or deletes the
 * stored record, and recomputes the resume's recent-work info when the removed entry was flagged
 * as the recent one.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmExpCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

public class ARFRsmWorkExpHelper {
    private static final Log LOG = LogFactory.getLog(ARFRsmWorkExpHelper.class);
    /**
     * Shared by both findWorkExps overloads, so every read in this class targets
     * "tstpm_arfrsmworkexp".
     */
    private static final HRBaseServiceHelper WORKEXPHELPER = new HRBaseServiceHelper("tstpm_arfrsmworkexp");


    private ARFRsmWorkExpHelper() {

    }
    //已保存工作经历实现
    public static List<DynamicObject> findWorkExps(Long rsmId, Object[] excludeIds) {
        // Returns the resume's stored experiences, leaving out any whose id is in excludeIds;
        // callers use this to avoid duplicating cached or deleted entries.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, WORKEXPHELPER);
    }

    //查询工作经历
    public static DynamicObject[] findWorkExps(Object[] ids) {
        return WORKEXPHELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, ids).toArray());
    }


    /**
     * 1、rsmId为空，只取cacheData的工作经历信息
     * 2、rsmId不为空，取简历库中的工作经历和cacheData中的工作经历
     * 3、根据经历排序结果，工作经历排序
     */
    public static List<DynamicObject> getAllEduWorkSortList(Long rsmId, List<DynamicObject> cacheDataList){
        //生成全部工作经历集合
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        //加入缓存中的数据
        if (cacheDataList != null && !cacheDataList.isEmpty()){
            allExps.addAll(cacheDataList);
        }
        //查询简历经历数据集合并合并
        if (rsmId != null && rsmId != 0L && cacheDataList != null){
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                if (id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findWorkExps(rsmId, cacheIdList.toArray()));
        }

        //工作经历存在时排序
        if (allExps.isEmpty()){
            return Lists.newArrayListWithExpectedSize(49);
        }
        return ResumeExpSortHelper.sortRsmWorkExp(allExps);
    }

    /**
     * 保存
     */
    public static void saveRsmWorkExp(List<DynamicObject> sortResults, Long rsmId, IPageCache pageCache) {
        if (sortResults == null || sortResults.isEmpty()) {
            return;
        }
        // The first element is taken as the most recent experience, so sortResults must already be
        // in sorted order.
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        //计算最近一段经历标识和写入简历基本信息
        ResumeExpSortHelper.setRecentWorkInfo(sortResults.get(0), rsm);
        // The save and executeUpdateExp run in one transaction; on any exception it is marked for
        // rollback, logged and rethrown as TSCBizException, and it is closed in finally on every
        // path.
        TXHandle tx = TX.required();
        try {
            //更新工作经历
            ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, sortResults, "tstpm_srrsmworkexp",pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

    //删除工作经历
    public static void deleteWorkExp(IPageCache pageCache, Long deleteWorkId, Long rsmId, String dataSource) {
        // With no saved resume (null or 0 id) or dataSource "1", the entry only lives in the page
        // cache, so only the cache is changed.
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, deleteWorkId, "tstpm_srrsmworkexp");
        } else {
            handleDeleteWorkExp(pageCache, deleteWorkId, rsmId);
        }
    }


    private static void handleDeleteWorkExp(IPageCache pageCache, Long deleteWorkId, Long rsmId) {
        // The remaining experiences are loaded before the delete, with the deleted id excluded, so
        // they can be re-sorted and passed on afterwards.
        List<DynamicObject> workExpList = findWorkExps(rsmId, new Object[]{deleteWorkId});
        DynamicObject[] delWorkExpArr = findWorkExps(new Object[]{deleteWorkId});
        // If the record to delete is not found, nothing is deleted and the resume is left
        // unchanged.
        if (delWorkExpArr == null || delWorkExpArr.length <= 0) {
            return;
        }
        DynamicObject delWorkExp = delWorkExpArr[0];
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            // The resume is updated first, then the record is deleted, then executeUpdateExp runs
            // with the remaining list and the flag true, all in one transaction that rolls back on
            // failure.
            handleDeleteWorkExpUpdateRsm(delWorkExp, rsm, workExpList);
            ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").deleteOne(deleteWorkId);
            RsmCommonHelper.executeUpdateExp(rsm, workExpList, "tstpm_srrsmworkexp",pageCache, true);
        } catch (Exception ex) {
            LOG.error("delete RsmWorkExp data error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

    private static void handleDeleteWorkExpUpdateRsm(DynamicObject delWorkExp, DynamicObject rsm, List<DynamicObject> workExpList) {
        // Only runs when the deleted entry carried isrecwork; otherwise the resume is untouched.
        // The remaining list is re-sorted and its first entry becomes the recent work and is saved
        // with update; if nothing remains, the recent-work info is cleared with null. Either way
        // the resume is then written.
        if (delWorkExp.getBoolean("isrecwork")) {
            if (workExpList != null && !workExpList.isEmpty()) {
                workExpList = ResumeExpSortHelper.sortRsmWorkExp(workExpList);
                ResumeExpSortHelper.setRecentWorkInfo(workExpList.get(0), rsm);
                ResumeUtilsHelper.getServiceHelper("tstpm_srrsmworkexp").update(workExpList.toArray(new DynamicObject[workExpList.size()]));
            } else {
                ResumeExpSortHelper.setRecentWorkInfo(null, rsm);
            }
            RsmHelper.rsmServiceHelper.updateOne(rsm);
        }
    }

}
