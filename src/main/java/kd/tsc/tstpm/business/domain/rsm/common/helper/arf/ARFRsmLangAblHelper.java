/*
 * Manages a resume's language-ability rows in "tstpm_arfrsmlangabl" and mirrors saves and deletes
 * into "tstpm_srrsmlangabl" via RsmCommonHelper.executeUpdateExp. The write paths follow the
 * education helper's pattern, but no highest-value field on the resume is recalculated here. Each
 * write runs in TX.required() and turns any failure into a rollback plus TSCBizException.
 * getAllLangAblSortList merges cached drafts with stored rows and orders them with sortAllDy.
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

public class ARFRsmLangAblHelper {

    private static final Log logger = LogFactory.getLog(ARFRsmLangAblHelper.class);

    /**
     * This field is private, so all access to the entity from outside goes through the static
     * methods here.
     */
    private static final HRBaseServiceHelper LANGABLSERVICEHELPER = new HRBaseServiceHelper("tstpm_arfrsmlangabl");

    private ARFRsmLangAblHelper() {
    }

    public static List<DynamicObject> findLangAbl(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, LANGABLSERVICEHELPER);
    }

    /**
     * Loads the rows by id with no filter on the resume. An id that is not stored gives an empty
     * result, not an error.
     */
    public static DynamicObject[] findLangAbl(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return LANGABLSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    // 同步单据和套打中的数据，并更新到数据库中
    public static void saveRsmLangAbl(List<DynamicObject> langAblSorts, Long rsmId, IPageCache pageCache) {
        if (langAblSorts == null || langAblSorts.isEmpty()) {
            return;
        }
        // The resume is loaded before the transaction and passed to executeUpdateExp with the
        // list. The list's order is kept, because no element is singled out here.
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            // Here the array is sized as new DynamicObject[0]; toArray allocates the correctly
            // sized array itself.
            LANGABLSERVICEHELPER.save(langAblSorts.toArray(new DynamicObject[0]));
            RsmCommonHelper.executeUpdateExp(rsm, langAblSorts, "tstpm_srrsmlangabl", pageCache, false);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

    public static void deleteLangAbl(IPageCache pageCache, Long deleteLangAblId, Long rsmId, String dataSource) {
        // 新建简历时仅删除缓存数据
        if (rsmId == null || rsmId == 0L || "1".equals(dataSource)) {
            // A new resume (null or 0 id), or a dataSource of "1", only drops the draft from the
            // page cache and leaves the database alone.
            RsmHelper.deleteCacheData(pageCache, deleteLangAblId, "tstpm_srrsmlangabl");
            return;
        }
        // 获取除被删除数据外的其余语言能力
        List<DynamicObject> langAblList = findLangAbl(rsmId, new Object[] {deleteLangAblId});
        // 查询被删除的数据
        DynamicObject[] dellangAblArr = findLangAbl(new Object[] {deleteLangAblId});
        // When the id has no stored row, nothing is deleted and the cache is not touched.
        if (dellangAblArr != null && dellangAblArr.length > 0) {
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            TXHandle tx = TX.required();
            try {
                // 删除此条数据
                LANGABLSERVICEHELPER.deleteOne(deleteLangAblId);
                // The remaining rows are passed with true, while the save path passes false.
                RsmCommonHelper.executeUpdateExp(rsm, langAblList, "tstpm_srrsmlangabl", pageCache, true);
            } catch (Exception ex) {
                logger.error("delete RsmlangAbl data error", ex);
                tx.markRollback();
                throw new TSCBizException(ex);
            } finally {
                tx.close();
            }
        }
    }

    // 汇总语言能力 rsmId为主键主数据id: 为0时代表是新建简历，都根据缓存中的数据展示，若不为0，就汇总库＋缓存;cacheDataList为缓存中的草稿数据
    public static List<DynamicObject> getAllLangAblSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // A null cache list skips the database lookup. Otherwise saved drafts are excluded by id,
        // for example cache ids [3, 0] give excludeIds [3].
        if (rsmId != null && rsmId != 0L && cacheDataList != null) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(cacheDataList.size());
            for (DynamicObject cacheData : cacheDataList) {
                long id = cacheData.getLong("id");
                if (id != 0L) {
                    cacheIdList.add(id);
                }
            }
            allExps.addAll(findLangAbl(rsmId, cacheIdList.toArray()));
        }
        if (!allExps.isEmpty()) {
            // The merged list is ordered with sortAllDy rather than an entity-specific sort. An
            // empty merge returns a new empty list.
            return ResumeExpSortHelper.sortAllDy(allExps);
        }
        return Lists.newArrayListWithExpectedSize(49);
    }
}
