/*
 * Reads and writes the similarity table "tstpm_stdrsmsimilar", which links standard talent records
 * in two kinds of row: duplicatetype "1" pairs a record (stdrsm) with a similar one (similarrsm),
 * and duplicatetype "0" is a per-record row whose stdrsmhis field holds a running count. Similar
 * links are written in both directions, so most lookups and deletes match the pair either way
 * round. Records are resolved through StdRsmServiceHelper. Table access goes through
 * HRBaseServiceHelper instances taken from ServiceHelperCache. The merge helpers decide whether
 * two similar records may be merged, then repoint rows to the surviving record.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 控制标准人才相似的服务
 */
public class SimilarServiceHelper {

    private static final Log logger = LogFactory.getLog(SimilarServiceHelper.class);

    private SimilarServiceHelper() {
    }

    /** 查询字段 */
    private static final String queryField = "stdrsm,similarrsm,stdrsmhis,duplicatetype";

    /** 相似类型:相似 */
    private static final String SIMILAR_TYPE_SIM = "1";

    /** 相似类型:重复 */
    private static final String SIMILAR_TYPE_REPEAT = "0";

    /** tstpm_stdrsmsimilar 主数据 */
    private static final String SYMBOL_SIM = "tstpm_stdrsmsimilar";

    /**
     * 查询相似的对象id
     *
     * @param stdRsmId
     * @return
     */
    public static List<Long> querySimilarList(Long stdRsmId) {
        // Similarity rows are keyed by the record's "mid" value, not by the id passed in, so a
        // record and others sharing its mid see the same similar list.
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);

        QFilter filter = new QFilter("stdrsm", QCP.equals, rsmDy.getLong("mid"));

        filter.and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");

        DynamicObject[] dys = helper.query("similarrsm", new QFilter[]{filter});

        // One record can be linked to the same similar id by several rows, so distinct() keeps
        // each id once.
        return Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("similarrsm")).distinct()
                     .collect(Collectors.toList());
    }

    /**
     * 取消可疑对象
     * @param stdRsmId 标准人才ID
     * @param similarId 相似的标准人才ID
     */
    public static void unSuspectStdRsm(Long stdRsmId, Long similarId) {
        // Each side is expanded through getMidStdRsmIncludeMine before the links between the two
        // groups are removed.
        DynamicObject[] stdRsmArray = StdRsmServiceHelper.getMidStdRsmIncludeMine(stdRsmId);
        DynamicObject[] simStdRsmArray = StdRsmServiceHelper.getMidStdRsmIncludeMine(similarId);
        List<QFilter> filters = Lists.newArrayListWithCapacity(16);
        // One filter per cross pair; with 2 records on one side and 3 on the other, this builds 6
        // filters, each matching both directions of a pair.
        Arrays.stream(stdRsmArray).forEach(stdRsm -> {
            Arrays.stream(simStdRsmArray).forEach(simStdRsm -> {
                QFilter deleteFilter = getSimilarFilter(stdRsm, simStdRsm);
                filters.add(deleteFilter);
            });
        });
        logger.info("SimilarServiceHelper.unSuspectStdRsm.deleteFilter:[{}]", filters);
        QFilter finalQFilter = null;
        for (QFilter filter : filters) {
            // The pair filters are OR-ed into one condition so a single query finds every link row
            // to remove.
            finalQFilter = finalQFilter == null ? filter : finalQFilter.or(filter);
        }

        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryFilter:[{}]", finalQFilter);
        // Either lookup returning no records leaves no filter, and nothing is deleted.
        if (finalQFilter == null) {
            return;
        }

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");

        DynamicObject[] dys = helper.query(queryField, new QFilter[]{finalQFilter});

        // Rows are deleted by primary key, as collected from the query result.
        Set<Long> pkIds = Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        logger.info("StdRsmEntryCheckDuplicateHandler.pkIds:[{}]", pkIds);

        helper.delete(pkIds.toArray(new Long[0]));
    }

    /**
     * 查询相似的对象id, duplicatetype=1 :相似
     *
     * @param stdRsmIds
     * @return
     */
    public static Set<Long> querySimilarList(List<Long> stdRsmIds) {
        logger.info("SimilarServiceHelper.querySimilarList.stdRsmIds: [{}]", stdRsmIds);

        // Only similar-type rows count; repeat-type count rows are ignored.
        QFilter filter = new QFilter("stdrsm", QCP.in, stdRsmIds)
                .and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");

        DynamicObject[] dys = helper.query(queryField, new QFilter[]{filter});

        // Collects the stdrsm side, so the result holds input ids that have at least one similar
        // link, not the ids they are linked to.
        Set<Long> similarList = Arrays.stream(dys).map(dy -> dy.getLong("stdrsm")).collect(Collectors.toSet());

        DynamicObject[] stdRsmDys = StdRsmServiceHelper.getStdRsmDys(new ArrayList<>(similarList));

        logger.info("SimilarServiceHelper.querySimilarList.similarList :[{}]", similarList);

        // Only ids that StdRsmServiceHelper loads back are returned.
        Set<Long> similarStdRsmIds = Arrays.stream(stdRsmDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        logger.info("SimilarServiceHelper.querySimilarList.stdRsmIds :[{}]", similarStdRsmIds);
        return similarStdRsmIds;
    }

    /**
     * 查询标准人才主数据是否存在原始数据中
     *
     * @param stdRsmIds
     * @return
     */
    public static Long getSysDuplicateDys(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("stdrsm", QCP.in, stdRsmIds);

        filter.and("duplicatetype", QCP.equals, SIMILAR_TYPE_REPEAT);

        String selectProperties = "stdrsmhis,stdrsm";

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);

        // Counts repeat-type rows for the given ids; the caller gets the row count, not the rows.
        DynamicObject[] simDys = helper.queryOriginalArray(selectProperties, new QFilter[]{filter});

        return Long.valueOf(simDys.length);
    }

    /**
     * 记录对象的标准人才份数
     *
     * @param stdRsmId
     */
    public synchronized static void recordDuplicateSrdRsm(Long stdRsmId) {
        // The class-level lock keeps concurrent calls in this JVM from reading the same count and
        // both writing the same next value.
        String selectProperties = "id,stdrsm,stdrsmhis";
        QFilter filter = new QFilter("stdrsm", QCP.equals, stdRsmId);
        filter.and("duplicatetype", QCP.equals, SIMILAR_TYPE_REPEAT);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);

        DynamicObject duplicateDy = helper.queryOne(selectProperties, new QFilter[]{filter});
        long stdRsmHis;
        // With no repeat row yet, a new one is made that points the record at itself and starts
        // the count at 1; an existing count of 3 becomes 4.
        if (null == duplicateDy) {
            duplicateDy = getSimilarDy(stdRsmId, stdRsmId, SIMILAR_TYPE_REPEAT);
            stdRsmHis = 1L;
        } else {
            stdRsmHis = duplicateDy.getLong("stdrsmhis");
            stdRsmHis++;
        }
        duplicateDy.set("stdrsmhis", stdRsmHis);
        saveSimilar(new DynamicObject[]{duplicateDy});

    }

    /***
     * 记录一份标准人才的相似
     *
     * @param stdRsmId
     * @param similarIds
     */
    public static synchronized void eachRecordSimilar(Long stdRsmId, Set<Long> similarIds) {
        logger.info("SimilarServiceHelper.eachRecordSimilar.stdRsmId [{}], similarIds:[{}]", stdRsmId, similarIds);
        // Only ids not yet linked from stdRsmId go on; if all are already recorded, nothing is
        // written.
        Set<Long> noExistSimilar = isExistSimilar(stdRsmId, similarIds);
        if (noExistSimilar.isEmpty()) {
            logger.info("SimilarServiceHelper.eachRecordSimilar.noExistSimilar is empty");
            return;
        }

        // 份数为1的标准人才id
        List<Long> notMergedSimilarIds = StdRsmServiceHelper.getNotMergedSimilarIds(noExistSimilar);

        logger.info("SimilarServiceHelper.eachRecordSimilar.notMergedSimilarIds[{}]", notMergedSimilarIds);
        List<DynamicObject> collection = Lists.newArrayListWithExpectedSize(16);
        for(Long similarId : notMergedSimilarIds) {
            logger.info("SimilarServiceHelper.eachRecordSimilar.stdRsmId:[{}] similarId[{}]", stdRsmId, similarId);
            // A record is never linked to itself, and each new link is saved as two rows, A→B and
            // B→A, so lookups from either side find it.
            if (! stdRsmId.equals(similarId)) {
                collection.add(getSimilarDy(stdRsmId, similarId, SIMILAR_TYPE_SIM));
                collection.add(getSimilarDy(similarId, stdRsmId, SIMILAR_TYPE_SIM));
            }
        }
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        // All new rows are saved in one call.
        helper.save(collection.toArray(new DynamicObject[0]));
        logger.info("SimilarServiceHelper.eachRecordSimilar end");
    }

    /**
     * 保存相似
     *
     * @param dys
     */
    public static void saveSimilar(DynamicObject[] dys) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        helper.save(dys);
    }


    /**
     * 批量删除标准人才相关的相似度数据
     *
     * @param idList
     */
    public static void batchDeleteStdRsmSimData(List<Long> idList) {
        // Only similar-type rows are removed, first where the ids appear as stdrsm, then where
        // they appear as similarrsm; repeat-type count rows stay.
        QFilter forQFilter = new QFilter("stdrsm", "in", idList).and("duplicatetype", "=", SIMILAR_TYPE_SIM);
        logger.info("SimilarServiceHelper.batchDeleteStdRsmSimData.forQFilter:[{}]", forQFilter);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        helper.deleteByFilter(new QFilter[]{forQFilter});

        QFilter backQFilter = new QFilter("similarrsm", "in", idList).and(new QFilter("duplicatetype", "=", SIMILAR_TYPE_SIM));

        logger.info("SimilarServiceHelper.batchDeleteStdRsmSimData.backQFilter:[{}]", backQFilter);
        helper.deleteByFilter(new QFilter[]{backQFilter});

    }

    /**
     * 获取sim的相似过滤器
     * @param stdRsm 标准人才
     * @param similarDy  相似的标准人才
     * @return
     */
    private static QFilter getSimilarFilter(DynamicObject stdRsm, DynamicObject similarDy) {
        // Builds a filter that matches a similar-type link between the two records in either
        // direction.
        QFilter filter =
                new QFilter("stdrsm", QCP.equals, stdRsm.getLong("id"))
                        .and(new QFilter("similarrsm", QCP.equals, similarDy.getLong("id")))
                .and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));
        QFilter orFilter =
                new QFilter("similarrsm", QCP.equals, stdRsm.getLong("id"))
                        .and(new QFilter("stdrsm", QCP.equals, similarDy.getLong("id")))
                       .and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));
        return filter.or(orFilter);
    }

    /**
     * 通过Pair的list生成动态对象的list
     * @param deleteSimDys
     * @return
     */
    public static List<DynamicObject> getDyArrayByList(List<Pair<Long, Long>> deleteSimDys) {
        // Builds unsaved similar-type objects from the pairs (key as stdrsm, value as similarrsm);
        // nothing is written to the database here.
        List<DynamicObject> dys = Lists.newArrayListWithCapacity(16);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        for (Pair<Long, Long> deleteSimDy : deleteSimDys) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("stdrsm", deleteSimDy.getKey());
            dy.set("similarrsm", deleteSimDy.getValue());
            dy.set("duplicatetype", SIMILAR_TYPE_SIM);
            dys.add(dy);
        }

        return dys;
    }

    /**
     * 获取标准人才相似表的过滤器 sim 或者 stdrsm
     * @param stdRsmId 标准人才ID
     * @return
     */
    public static QFilter getSimFilter(Long stdRsmId) {
        // Joins the stdrsm and similarrsm conditions with or, then adds the similar-type condition
        // with and.
        return new QFilter("stdrsm", "=", stdRsmId)
                .or(new QFilter("similarrsm", "=", stdRsmId))
                .and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));
    }

    /**
     * 获取标准人才的相似数据
     *
     * @param stdRsmId
     * @param similarId 相似的标准人才ID
     * @return
     */
    private static DynamicObject getSimilarDy(Long stdRsmId, Long similarId, String type) {
        // Creates a new, unsaved row from the entity metadata; callers persist it through save.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(SYMBOL_SIM);
        DynamicObject similarDy = new DynamicObject(entityType);
        similarDy.set("stdrsm", stdRsmId);
        similarDy.set("duplicatetype", type);
        similarDy.set("similarrsm", similarId);
        logger.info("SimilarServiceHelper.getSimilarDy.similarRsm:[{}]", similarId);
        return similarDy;
    }

    /**
     * 更新merge动态对象
     * @param mergeFrom
     * @param mergeTo
     */
    public static void updateMergeDys(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // Works on the entity type of mergeTo, selecting rows whose boid or mid equals mergeFrom's
        // id.
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mergeTo.getDataEntityType().getName());
        QFilter filter = new QFilter("boid", "=", mergeFrom.getLong("id"));
        filter.or("mid", "=", mergeFrom.getLong("id"));
        List<DynamicObject> updateDyList = Lists.newArrayListWithCapacity(16);
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        Arrays.stream(dys).forEach(dy -> {
            // Each matched row is pointed at the surviving record and flagged as merged.
            dy.set("mid", mergeTo.getLong("id"));
            dy.set("ismerge", "1");
            updateDyList.add(dy);
        });
        // mergeTo is written in the same update call as the repointed rows.
        updateDyList.add(mergeTo);
        helper.update(updateDyList.toArray(new DynamicObject[0]));
    }

    /**
     * 判断是否可以合并
     * @param mergeFrom
     * @param mergeTo
     * @return
     */
    public static Boolean checkIsMerge(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // Records that are not linked as similar may always be merged.
        List<Long> similarList = querySimilarList(mergeTo.getLong("id"));
        if (! similarList.contains(mergeFrom.getLong("id"))) {
            return Boolean.TRUE;
        }

        boolean mergeFromIsMerge = mergeFrom.getBoolean("ismerge");
        boolean mergeToIsMerge = mergeTo.getBoolean("ismerge");
        // A similar pair is refused only when neither side is already merged; if either side is
        // merged, the merge is allowed.
        if (! mergeFromIsMerge && !mergeToIsMerge) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * 判断stdRsmId的判断是否存在 相似库中
     * @param stdRsmId
     * @param similarIds 相似的标准人才ID集合
     * @return
     */
    public static Set<Long> isExistSimilar(Long stdRsmId, Set<Long> similarIds) {
        Set<Long> exists = getSimilarByStdRsmId(stdRsmId);
        // Returns the similarIds not yet linked from stdRsmId, as a Guava view backed by both
        // sets, not a copy.
        Set<Long> difference = Sets.difference(similarIds, exists);
        return difference;
    }

    /**
     * 获得全部相似的标准人才id,
     * @param stdRsmId 标准人才ID
     * @return
     */
    public static Set<Long> getSimilarByStdRsmId(Long stdRsmId) {
        QFilter filter = new QFilter("stdrsm", QCP.equals, stdRsmId).and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        DynamicObject[] dys = helper.query(queryField, new QFilter[] {filter});
        return Arrays.stream(dys)
                     .map(dy -> dy.getLong("similarrsm"))
                     .collect(Collectors.toSet());
    }

    /**
     * 查询相似的对象，且批量计算相似结果相互独立
     * @param stdRsmIds
     * @return
     */
    public static Map<Long,List<Long>> querySimilarListEachOther(List<Long> stdRsmIds){
        // Groups links among the given ids only; rows whose similarrsm is outside the input are
        // skipped.
        QFilter filter = new QFilter("stdrsm", QCP.in, stdRsmIds)
                .and(new QFilter("duplicatetype", QCP.equals, SIMILAR_TYPE_SIM));

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(SYMBOL_SIM);
        DynamicObject[] dys = helper.queryOriginalArray(queryField, new QFilter[] {filter});
        Map<Long,List<Long>> result = Maps.newHashMapWithExpectedSize(16);
        if(null != dys && dys.length>0){
            for(DynamicObject dy : dys){
                Long stdRsmId = dy.getLong("stdrsm");
                long similarRsmId = dy.getLong("similarrsm");
                // A row joins the list under its stdrsm key if that exists, else the list under
                // its similarrsm key, so mirrored rows fall into one group.
                List<Long> similarIds = result.get(stdRsmId) == null ? result.get(similarRsmId) : result.get(stdRsmId);
                if(stdRsmIds.contains(similarRsmId)){
                    if(null == similarIds){
                        similarIds = Lists.newArrayListWithCapacity(16);
                        similarIds.add(dy.getLong("similarrsm"));
                        result.put(stdRsmId, similarIds);
                    }else{
                        if(similarIds.contains(stdRsmId) || similarIds.contains(similarRsmId)){
                            continue;
                        }
                        // Example with inputs [1,2,3] and rows (1,2), (2,1), (1,3) in that order:
                        // (1,2) makes {1:[2]}; (2,1) finds list [2] under key 1 and skips it
                        // because 2 is already there; (1,3) adds 3, giving {1:[2,3]}. The grouping
                        // depends on the order the rows come back in.
                        similarIds.add(result.get(stdRsmId) == null ? stdRsmId : similarRsmId);
                    }
                }
            }
        }
        return result;
    }
}
