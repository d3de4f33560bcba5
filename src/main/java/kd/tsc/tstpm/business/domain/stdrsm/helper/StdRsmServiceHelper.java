/*
 * Static queries and updates over the "tstpm_stdrsm" records and their entry entities, run through
 * HRBaseServiceHelper instances that come either from ServiceHelperCache or from a new instance
 * per call. Records are grouped by their "mid" field. Several methods resolve an id to its mid and
 * then gather every record that shares that mid. Entry rows are reached through a record's
 * "sourcevid" rather than its id. Other methods filter ids by "ismerge" or "datastatus", map ids
 * to sourcevid or mid values, or load a record, set fields on it and write it back; no state is
 * kept between calls apart from the logger.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.common.utils.CandidateSortUtil;

public class StdRsmServiceHelper {

    private static final Log logger = LogFactory.getLog(StdRsmServiceHelper.class);

    private StdRsmServiceHelper() {
    }

    /**
     * Loads the record from the given entity and, when its id differs from its mid, replaces it
     * with the record whose id is that mid; for example, id 5 with mid 2 returns record 2, while a
     * record whose mid is its own id is returned unchanged.
     */
    public static DynamicObject getStdRsmByMid(String entryNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        DynamicObject rsm = helper.loadSingle(stdRsmId);
        // getLong returns a primitive long, so this compares the values themselves, not object
        // identity.
        if (rsm.getLong("id") != rsm.getLong("mid")) {
            QFilter filter = new QFilter("id", "=", rsm.getLong("mid"));
            rsm = helper.loadDynamicObject(filter);
        }
        return rsm;
    }

    /**
     * 获取标准简历dy，即使不存在，也返回一个空dy（但id有值）
     */
    public static DynamicObject getStdRsmDy(Long stdRsmId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        DynamicObject single;
        // The existence check uses a separate helper from existDy. When no record exists, the
        // result is an unsaved generated object that carries only the given id, so callers get an
        // object instead of having to handle a missing record.
        if (existDy(stdRsmId, "tstpm_stdrsm")) {
            single = helper.loadSingle(stdRsmId);
        } else {
            single = helper.generateEmptyDynamicObject();
            single.set("id", stdRsmId);
        }
        return single;
    }

    /**
     * 获取标准简历dy
     */
    public static DynamicObject[] getStdRsmDys(List<Long> stdRsmIds) {
        // Runs one query for all ids. Ids with no record are simply absent from the array, and the
        // array order is not tied to the input order.
        QFilter filter = new QFilter("id", "in", stdRsmIds);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 通过stdRsmId获取其所属档案下的其他标准简历
     * @param stdRsmId 标准简历id
     * @return 档案下的其他标准简历
     */
    public static DynamicObject[] getMidStdRsmIds(Long stdRsmId) {
        // Matches records whose mid equals the given id, excluding that record itself, so siblings
        // are found only when the given id is the group's mid.
        QFilter filter = new QFilter("mid", "=", stdRsmId);
        QFilter fidFilter = new QFilter("id", "!=", stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        String selectFields = "id,mid";
        QFilter[] filters = {filter.and(fidFilter)};
        return helper.query(selectFields, filters);
    }

    /**
     * 通过stdRsmId获取其所属档案下的所有标准简历(包括自己)
     * @param stdRsmId 标准简历id
     * @return 档案下的所有标准简历
     */
    public static DynamicObject[] getMidStdRsmIncludeMine(Long stdRsmId) {
        // Same group lookup without excluding the given id, so a record whose mid is its own id is
        // included.
        QFilter filter = new QFilter("mid", "=", stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        String selectFields = "id,mid";
        QFilter[] filters = {filter};
        return helper.queryOriginalArray(selectFields, filters);
    }

    /**
     * 获取标准简历mid关系
     */
    public static Map<Long, Long> getMidStdRsmIdsRelation(List<Long> stdRsmIds) {
        logger.info("StdRsmServiceHelper.getMidStdRsmIdsRelation.resultMap:[{}]", stdRsmIds);
        // Only records whose mid is one of the input ids and whose sourcevid is non-zero can be
        // returned.
        QFilter filter = new QFilter("mid", "in", stdRsmIds);
        filter.and("sourcevid", "!=", 0L);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        String selectFields = "id,mid";
        DynamicObject[] rsmDys = helper.query(selectFields, new QFilter[] {filter});
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(stdRsmIds.size());
        // An input id is mapped only if a returned record has that id, which requires the record's
        // own mid to be in the input too; for example, input [7] with record 7 having mid 7 and
        // sourcevid 3 gives {7=7}, but record 7 with mid 4 is missing unless 4 is also in the
        // input.
        for (Long stdRsmId : stdRsmIds) {
            Arrays.stream(rsmDys).filter(dy -> dy.getLong("id") == stdRsmId).forEach(dy -> {
                resultMap.put(stdRsmId, dy.getLong("mid"));
            });
        }
        logger.info("StdRsmServiceHelper.getMidStdRsmIdsRelation.resultMap:[{}]", resultMap);
        return resultMap;
    }

    /**
     * 根据id获取关联的标准简历id，需要注意的是，该接口会查询id对应的stdRsm的mid，并查询该mid对应的所有stdRsm
     */
    public static Map<Long, List<Long>> getMidStdRsm(List<Long> stdRsmIds) {
        logger.info("StdRsmServiceHelper.getMidStdRsmIdsRelation.stdRsmIds:[{}]", stdRsmIds);
        DynamicObject[] dys = getStdRsmDys(stdRsmIds);
        // Collects the mid of each found record, then adds the input ids themselves, so a group is
        // found whether an input id is a member or the group's mid; repeated values are harmless
        // in the "in" filter.
        List<Long> midList = Arrays.stream(dys).map(dy -> dy.getLong("mid")).collect(Collectors.toList());
        logger.info("StdRsmServiceHelper.getMidStdRsmIdsRelation.midList:[{}]", midList);
        midList.addAll(stdRsmIds);
        QFilter filter = new QFilter("mid", "in", midList);
        filter.and("sourcevid", "!=", 0L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        String selectFields = "id,mid";
        DynamicObject[] rsmDys = helper.query(selectFields, new QFilter[] {filter});
        // Groups the matched ids by mid; for example, input [9] with record 9 having mid 4, and
        // records 4, 9 and 11 all having mid 4 and non-zero sourcevid, gives {4=[4, 9, 11]};
        // records with sourcevid 0 are left out.
        Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(midList.size());
        for (DynamicObject rsmDy : rsmDys) {
            long mid = rsmDy.getLong("mid");
            // getOrDefault returns a fresh list for an unseen mid, and the put below stores it so
            // later rows append to the same list.
            List<Long> list = resultMap.getOrDefault(mid, Lists.newArrayListWithCapacity(16));
            list.add(rsmDy.getLong("id"));
            resultMap.put(mid, list);
        }
        logger.info("StdRsmServiceHelper.getMidStdRsmIdsRelation.resultMap:[{}]", resultMap);
        return resultMap;
    }

    /**
     * Creates a new helper on each call rather than using the cached one.
     */
    public static boolean existDy(Long id, String entryNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        return helper.isExists(id);
    }

    /**
     * 获取标准简历来源版本下的分录实体数据
     */
    public static DynamicObject[] getEntryDys(String entryNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        DynamicObject stdRsmDy = getStdRsmDy(stdRsmId);
        // Entry rows point at the record's sourcevid, not at the standard resume id itself.
        Long vid = stdRsmDy.getLong("sourcevid");
        QFilter filter = new QFilter("stdrsm", "=", vid);
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    public static List<DynamicObject> getEntryDysOrdered(String entryNumber, Long stdRsmId) {
        DynamicObject[] entryDys = getEntryDys(entryNumber, stdRsmId);
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithCapacity(entryDys.length);
        // Sorting on startdate, endingdate and createtime happens only when rows exist; otherwise
        // the empty list created above is returned.
        if (entryDys.length > 0) {
            entryDysOrdered = CandidateSortUtil.sortExperience(entryDys, "startdate", "endingdate", "createtime");
        }
        return entryDysOrdered;
    }

    // 传入相似标准简历id,获取未合并的标准简历id
    public static List<Long> getNotMergedSimilarIds(Set<Long> similarIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        // ismerge is compared with the string "0"; ids without a record drop out of the result.
        QFilter qFilter = new QFilter("id", "in", similarIds).and("ismerge", "=", "0");
        DynamicObject[] dys = helper.query(new QFilter[] {qFilter});
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Each map key is used as a field name on the fully loaded record, then the whole object is
     * written back in one update; an empty map still issues the update.
     */
    public static void singleUpdateCurrStdRsm(Long stdRsmId, Map<String, Object> updateMap) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        DynamicObject updateDy = helper.loadSingle(stdRsmId);
        for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
            updateDy.set(entry.getKey(), entry.getValue());
        }
        helper.update(new DynamicObject[] {updateDy});
    }

    /***
     * @Description 更新修改时间
     */
    public static void updateStdRsmModifyTime(Long stdRsmId) {
        // The current local time is converted to a Date and becomes the only field passed to the
        // update.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Map<String, Object> updateMap = new HashMap<>(1);
        updateMap.put("modifytime", now);
        singleUpdateCurrStdRsm(stdRsmId,updateMap);
    }

    // 根据标准简历id获取来源简历id
    public static List<Long> getStdRsmSouId(List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", ids);
        // One sourcevid is returned per found record. Length and order follow the query result,
        // not the input, so positions cannot be matched back to ids.
        DynamicObject[] stdResumeDos = helper.query("sourcevid",new QFilter[] {qFilter});
        return Arrays.stream(stdResumeDos).map(dy->dy.getLong("sourcevid")).collect(Collectors.toList());
    }

    // 根据来源简历id获取标准简历mid
    public static List<Long> getSouStdRsmMid(List<Long> souIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("sourcevid", "in", souIds);
        // One mid is returned per record whose sourcevid matches, so several records in one group
        // yield the same mid more than once.
        DynamicObject[] stdResumeDos = helper.query("mid",new QFilter[] {qFilter});
        return Arrays.stream(stdResumeDos).map(dy->dy.getLong("mid")).collect(Collectors.toList());
    }
    /**
     * 获取标准简历中已删除简历
     */
    public static List<Long> getDelStdRsmId(List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", stdRsmIds);
        // Keeps only the given ids whose records carry the deleted status.
        qFilter.and(new QFilter("datastatus", "=", ResumeHisDataStatusEnum.DELETED.getStatus()));
        DynamicObject[] stdRsmDelDynObj =
            helper.query("id", new QFilter[]{qFilter});
        return Arrays.stream(stdRsmDelDynObj).map(dy->dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取标准简历中黑名单
     */
    public static List<Long> getBlackListStdRsmId(List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", stdRsmIds);
        // Same as the deleted-status filter, but for the blacklist status.
        qFilter.and(new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
        DynamicObject[] stdRsmBlackDynObj =
            helper.query("id", new QFilter[] {qFilter});
        return Arrays.stream(stdRsmBlackDynObj).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取特定dataStatus的标准简历
     */
    public static DynamicObject[] getStdRsmByDataStatus(List<Object> stdRsmList,
        ResumeHisDataStatusEnum... statusEnum) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        QFilter filter = new QFilter("id", "in", stdRsmList);
        // The varargs statuses are turned into their status codes, and a record matching any of
        // them is loaded in full.
        List<String> status =
            Arrays.stream(statusEnum).map(ResumeHisDataStatusEnum::getStatus).collect(Collectors.toList());
        filter.and("datastatus", "in", status);
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }
}
