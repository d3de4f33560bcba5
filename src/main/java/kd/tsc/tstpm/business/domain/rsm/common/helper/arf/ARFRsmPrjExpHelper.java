/*
 * Manages a resume's project experiences in "tstpm_arfrsmprjexp" and mirrors writes into
 * "tstpm_srrsmprjexp" via RsmCommonHelper.executeUpdateExp. getAllEduWorkSortList merges cached
 * drafts with stored rows, excluding saved drafts by id, and orders them with sortRsmPrjExp.
 * saveRsmPrjExp and deletePrjExp each run in TX.required(); on failure they mark a rollback, log
 * the error and rethrow it as TSCBizException.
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
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmExpCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmWorkExpHelper;

public class ARFRsmPrjExpHelper {

    /**
     * Log entries from this class are written under RsmWorkExpHelper's logger name, which is where
     * to look for them.
     */
    private static final Log LOG = LogFactory.getLog(RsmWorkExpHelper.class);

    private static final HRBaseServiceHelper PRJEXPHELPER = new HRBaseServiceHelper("tstpm_arfrsmprjexp");

    private ARFRsmPrjExpHelper() {
    }

    public static List<DynamicObject> findPrjExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, PRJEXPHELPER);
    }

    public static DynamicObject[] findPrjExps(Object[] ids) {
        return PRJEXPHELPER.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /**
     * Despite its name, this merges project experiences and is the project counterpart of
     * getAllEduExpSortList.
     */
    public static List<DynamicObject> getAllEduWorkSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // This runs only for a saved resume with a non-null cache list. Drafts with id 0 have no
        // stored copy to exclude.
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
            // An empty merge skips sorting and returns a new empty mutable list.
            return ResumeExpSortHelper.sortRsmPrjExp(allExps);
        }
        return Lists.newArrayListWithExpectedSize(49);
    }

    // 同步PRJ单据和套打中的数据，并更新到数据库中
    public static void saveRsmPrjExp(List<DynamicObject> sortResults, Long rsmId, IPageCache pageCache) {
        // A null or empty list returns before any transaction is opened.
        if (sortResults == null || sortResults.isEmpty()) {
            return;
        }
        TXHandle tx = TX.required();
        try {
            // Unlike the education and language helpers, the resume is loaded inside the
            // transaction, so a failure in findOne is also rolled back and rethrown.
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            PRJEXPHELPER.save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, sortResults, "tstpm_srrsmprjexp", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

    }

    public static void deletePrjExp(IPageCache pageCache, Long delPrjId, Long rsmId, String dataSource) {
        // 初始化简历不走这个，直接删掉缓存数据就好
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            RsmHelper.deleteCacheData(pageCache, delPrjId, "tstpm_srrsmprjexp");
            return;
        }
        // 获取除被删除经历外的其余经历
        List<DynamicObject> prjExpList = findPrjExps(rsmId, new Object[] {delPrjId});
        // 查询被删除的经历
        DynamicObject[] delPrjExpArr = findPrjExps(new Object[] {delPrjId});
        // When no stored row matches delPrjId, nothing is deleted and the cache is left as it is.
        if (delPrjExpArr != null && delPrjExpArr.length > 0) {
            TXHandle tx = TX.required();
            try {
                DynamicObject rsm = RsmHelper.findOne(rsmId);
                // 删除此条数据
                ResumeUtilsHelper.getServiceHelper("tstpm_srrsmprjexp").deleteOne(delPrjId);
                RsmCommonHelper.executeUpdateExp(rsm, prjExpList, "tstpm_srrsmprjexp", pageCache, true);
            } catch (Exception ex) {
                LOG.error("delete RsmWorkExp data error", ex);
                tx.markRollback();
                throw new TSCBizException(ex);
            } finally {
                tx.close();
            }
        }
    }

}
