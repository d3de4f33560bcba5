/*
 * Finds history standard resumes that duplicate or resemble the current one by comparing its entry
 * rows with stored entry rows. Both checks start from history resumes picked by an inherited
 * main-table lookup. For each entry type in the context, they build a query that ANDs each row's
 * configured features and ORs the rows, then collect the stdrsm ids of the matching stored rows.
 * The precise check keeps only candidates that match on every entry type that has comparable rows,
 * and records the first one other than the current resume. The fuzzy check records every candidate
 * that matches on any entry type. Both need judgeParam to pass, and both cast the context to
 * CandidateContext to write results.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 分录类实体
 */
public class StdRsmEntryCheckDuplicateHandler extends AbstractCheckDuplicateHandler {

    private static final long serialVersionUID = 5306852946570350872L;

    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(StdRsmEntryCheckDuplicateHandler.class);

    @Override
    public void doPreciseCheck(Context context) {
        // Nothing runs unless the entry map is present and the inherited checks pass; see
        // judgeParam.
        if (judgeParam(context)) {
            DynamicObject resumeMainDy = context.getResumeMainDy();
            String mainDyNumber = resumeMainDy.getDataEntityType().getName();
            // Features for the main table are looked up under the main entity's name; with no
            // configuration for it, the check ends without a result.
            List<String> fields = checkParam.get(mainDyNumber);
            logger.info("StdRsmEduCheckDuplicateHandler.doPreciseCheck:fields:[{}]", fields);

            if (Objects.isNull(fields)) {
                return;
            }

            // The candidates come from getStdRsmDys; each carries a sourcevid, compared with
            // entry-query ids, and a mid, which becomes the reported id.
            DynamicObject[] dys = getStdRsmDys(context.getResumeMainDy(), fields);

            if (dys.length == 0) {
                return;
            }

            logger.info("StdRsmEntryCheckDuplicateHandler.doPreciseCheck.checkParam:[{}]", checkParam);

            //标准简历相关分录集合
            Map<String, DynamicObjectCollection> entryMap = context.getRsmEntryMap();
            // Holds the mids still matching; it is replaced, not added to, after each entry type
            // that yields a set. If no entry type yields a set, it stays empty and nothing is
            // reported.
            Set<Long> duplicateDyIds = Sets.newHashSetWithExpectedSize(16);

            //对分录进行循环，若特征匹配，缩小标准简历DO对象集合
            for (Map.Entry<String, DynamicObjectCollection> entry : entryMap.entrySet()) {
                String entryNumber = entry.getKey();
                DynamicObjectCollection collection = entry.getValue();

                if (null == collection || collection.size() == 0) {
                    continue;
                }

                Set<Long> similarList = getEntryDys(checkParam.get(entryNumber), collection);

                // An entry type whose rows match no history resume leaves none; only a type with no
                // comparable row (null) adds no condition.
                if (null != similarList) {
                    // Narrowing is cumulative, so the result is an intersection: with candidate
                    // sourcevids 1, 2 and 3, one entry type's set {1, 2} keeps 1 and 2, and a
                    // second type's set {2, 5} then keeps only 2.
                    dys = Arrays.stream(dys)
                            .filter(dy -> similarList.contains(dy.getLong("sourcevid")))
                            .toArray(DynamicObject[]::new);
                    duplicateDyIds = Arrays.stream(dys).map(dy -> dy.getLong("mid")).collect(Collectors.toSet());
                }
            }

            logger.info("StdRsmEduCheckDuplicateHandler.doPreciseCheck:duplicateDyIds:[{}]", duplicateDyIds);

            if (duplicateDyIds.isEmpty()) {
                return;
            }

            // HashSet iteration order is unspecified, so when several candidates remain, which one
            // is recorded is not fixed; the current resume's own id is skipped so it is never
            // reported as its own duplicate.
            for (Long duplicateId : duplicateDyIds) {
                logger.info("StdRsmEduCheckDuplicateHandler.doPreciseCheck:duplicateId:[{}]", duplicateId);
                if (!duplicateId.equals(context.getResumeMainDy().getLong("id"))) {
                    ((CandidateContext) context).setDuplicateRsm(duplicateId);
                    break;
                }
            }

        }
    }

    @Override
    public void doFuzzyQuery(Context context) {
        if (!judgeParam(context)) {
            return;
        }
        //参数加载
        //获取标准简历主表DO对象
        DynamicObject mainDy = context.getResumeMainDy();
        String mainEntryNumber = mainDy.getDataEntityType().getName();
        logger.info("StdRsmEduCheckDuplicateHandler.doFuzzyQuery: mainEntryNumber:[{}]", mainEntryNumber);
        List<String> fields = checkParam.get(mainEntryNumber);
        logger.info("StdRsmEduCheckDuplicateHandler.doFuzzyQuery: fields:[{}]", fields);

        //根据标准简历主表获取历史标准简历的DO对象
        DynamicObject[] dys = getHisStdRsm(context.getResumeMainDy(), fields);

        if (dys.length == 0) {
            return;
        }

        //标准简历相关分录集合
        Map<String, DynamicObjectCollection> entryMap = context.getRsmEntryMap();
        // Collects mids as a union across entry types: a candidate is added if its sourcevid
        // appears in the match set of any single type.
        Set<Long> diffRsmSimIds = Sets.newHashSetWithExpectedSize(16);

        //对分录进行循环，若特征匹配，缩小标准简历DO对象集合
        for (Map.Entry<String, DynamicObjectCollection> entry : entryMap.entrySet()) {
            String entryNumber = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            if (Objects.nonNull(collection) && collection.size() > 0) {
                Set<Long> similarList = getEntryDys(checkParam.get(entryNumber), collection);
                logger.info("StdRsmEduCheckDuplicateHandler.doFuzzyQuery: similarList:[{}]", similarList);
                // Null and empty sets are both skipped, since neither can add a candidate.
                if (null != similarList && !similarList.isEmpty()) {
                    Arrays.stream(dys).forEach(dy -> {
                        long vid = dy.getLong("sourcevid");
                        if (similarList.contains(vid)) {
                            diffRsmSimIds.add(dy.getLong("mid"));
                        }

                    });
                }
            }
        }

        logger.info("StdRsmEduCheckDuplicateHandler.doFuzzyQuery: diffRsmSimIds:[{}]", diffRsmSimIds);
        if (diffRsmSimIds.isEmpty()) {
            return;
        }
        // The loaded text is a localized template; its three placeholders are filled with the
        // current resume id, the similar ids and the feature configuration, in that order.
        final String logMessage = ResManager.loadKDString("\u6807\u51c6\u7b80\u5386[{}]\u4e0e\u6807\u51c6\u7b80\u5386[{}]\u901a\u8fc7\u7cbe\u51c6\u67e5\u91cd\u89c4\u5219[{}]\u5224\u5b9a\u4e3a\u7591\u4f3c\u7b80\u5386.", "StdRsmDuplicateLog_1", "tsc-tsrbs-business", new Object[0]);
        logger.info(logMessage, context.getResumeMainDy().getLong("id"), diffRsmSimIds, checkParam);
        ((CandidateContext) context).setSimilarIds(diffRsmSimIds);
    }

    /**
     * 根据分录实体特征列表查询匹配的标准简历ID
     *
     * @param fields     分录特征列表
     * @param collection 分录集合
     * @return 标准简历ID集合，无可比较的分录行时为null
     */
    @Nullable
    private Set<Long> getEntryDys(List<String> fields, DynamicObjectCollection collection) {

        QFilter filter = getEntryFilter(collection, fields);
        // A null filter means no row had every feature filled. The query is skipped rather than
        // run without conditions, and null is returned.
        if (null == filter) {
            return null;
        }

        String entryNumber = collection.getDynamicObjectType().getName();
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryDys.entryNumber:[{}]", entryNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryDys.getEntryDys:[{}]", filter);
        // Queries stored rows of the same entry entity, reading only the stdrsm field. Its values
        // are the ids that callers match against each candidate's sourcevid.
        DynamicObject[] entryDys = helper.query("stdrsm", new QFilter[]{filter});
        Set<Long> stdRsmIds = Arrays.stream(entryDys).map(dy -> dy.getLong("stdrsm")).collect(Collectors.toSet());
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryDys.stdRsmIds:[{}]", stdRsmIds);
        return stdRsmIds;
    }

    /**
     * Builds one OR-of-ANDs condition. For rows A (f1=x, f2=y) and B (f1=z, f2=w), the result is
     * (f1=x AND f2=y) OR (f1=z AND f2=w). Rows missing a feature add nothing, and if no row
     * remains the result is null.
     */
    private QFilter getEntryFilter(DynamicObjectCollection collection, List<String> fields) {
        //获取Map<Long, List<QFilter>> 分录的搜索条件对象
        Map<Long, List<QFilter>> entryFilterMap = getEntryRowFilter(collection, fields);
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryFilter.entryFilterMap:[{}]", entryFilterMap);
        //获取当前分录行的搜索条件对象
        List<QFilter> rowFilterList = getEntryRowFilter(entryFilterMap);
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryFilter.rowFilterList:[{}]", rowFilterList);

        //缩小分录的过滤条件
        return getEntryFilter(rowFilterList);
    }

    /**
     * 根据分录数据，缩小标准简历分录范围（各行条件以或连接）
     *
     * @param list 各分录行的搜索条件
     * @return 合并后的搜索条件，无条件时为null
     */
    @Nullable
    private QFilter getEntryFilter(List<QFilter> list) {
        // Starting from null lets an empty list yield null, which getEntryDys treats as having no
        // comparable row.
        QFilter entryFilter = null;
        for (QFilter filter : list) {
            entryFilter = entryFilter == null ? filter : entryFilter.or(filter);
        }
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryFilter:[{}]", entryFilter);
        return entryFilter;
    }

    @NotNull
    private List<QFilter> getEntryRowFilter(Map<Long, List<QFilter>> map) {
        // Each row's filters are joined with AND in list order; map iteration order does not
        // matter because the rows are later joined with OR.
        List<QFilter> entryRowFilterList = Lists.newArrayListWithCapacity(map.size());
        for (Map.Entry<Long, List<QFilter>> entry : map.entrySet()) {
            List<QFilter> filters = entry.getValue();
            QFilter entryRowFilter = null;
            for (QFilter filter : filters) {
                entryRowFilter = entryRowFilter == null ? filter : entryRowFilter.and(filter);
            }
            entryRowFilterList.add(entryRowFilter);
        }
        return entryRowFilterList;
    }

    /**
     * 获取分录搜索条件列表
     *
     * @param fields     分录特征列表
     * @param collection 分录集合
     * @return 分录行ID与其搜索条件列表的映射
     */
    private Map<Long, List<QFilter>> getEntryRowFilter(DynamicObjectCollection collection, List<String> fields) {

        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryRowFilter.collection:[{}]", collection);

        // Rows are keyed by their id field, so rows sharing one id would pool their conditions
        // into one list.
        Map<Long, List<QFilter>> entryFilterMap = Maps.newHashMapWithExpectedSize(collection.size());

        for (DynamicObject row : collection) {
            lookEntryRow(fields, entryFilterMap, row);
        }

        return entryFilterMap;
    }

    /**
     * 每一列的搜索条件，任一特征为空时该行不参与过滤
     *
     * @param fields         分录特征列表
     * @param entryFilterMap 分录行ID与其搜索条件列表的映射
     * @param row            分录行
     */
    private void lookEntryRow(List<String> fields, Map<Long, List<QFilter>> entryFilterMap, DynamicObject row) {
        for (String field : fields) {
            Object obj = row.get(field);
            // An empty feature, meaning null or a value whose string form is empty, drops the
            // whole row, including filters added for earlier fields. A row therefore takes part
            // only if every configured feature is filled.
            if (null == obj || "".equals(obj.toString())) {
                entryFilterMap.remove(row.getLong("id"));
                break;
            }
            QFilter qFilter;
            // 判断起始时间所在的整一年，按年进行分录内容过滤
            if (obj instanceof DynamicObject) {
                DynamicObject entry = (DynamicObject) obj;
                qFilter = new QFilter(field, "=", entry.getLong("id"));
            } else if ("startdate".equals(field)) {
                qFilter = getStartDateQFilter(row.getDate(field), field);
            } else {
                qFilter = new QFilter(field, "=", row.get(field));
            }
            logger.info("StdRsmEntryCheckDuplicateHandler.getEntryRowFilter.qFilter:[{}]", qFilter);

            List<QFilter> qFilters = entryFilterMap.get(row.getLong("id"));
            // The row's list is created on its first feature; put runs on every pass and simply
            // re-stores the same list.
            if (null == qFilters) {
                qFilters = Lists.newArrayListWithCapacity(16);
            }
            qFilters.add(qFilter);

            entryFilterMap.put(row.getLong("id"), qFilters);
        }
        logger.info("StdRsmEntryCheckDuplicateHandler.getEntryRowFilter.entryFilterMap:[{}]", entryFilterMap);
    }


    /**
     * 因为加入了对象分录的判断，若无分录上下文，直接返回false
     *
     * @param context 上下文
     * @return 参数是否有效
     */
    @Override
    public boolean judgeParam(Context context) {
        Map<String, DynamicObjectCollection> listMap = context.getRsmEntryMap();
        // Only the entry map is checked here. An empty map still passes but gives no entry
        // conditions, so neither check reports anything.
        if (null == listMap) {
            logger.error("StdRsmEntryCheckDuplicateHandler.judgeParam.context.DynamicObjectMap is empty");
            return false;
        }
        return super.judgeParam(context);
    }

    @Override
    public void addCurrFilter(List<QFilter> filters, String entryNumber) {
        //获取mid(标准简历主表DO的ID)
        DynamicObjectCollection collection = params.get(entryNumber);

        //过滤自己
        Optional.ofNullable(collection).ifPresent(coll -> {
            long mid = coll.get(0).getLong("mid");
            // Excludes the current resume by its boid; the following conditions keep only current
            // versions whose status is black list or effecting.
            filters.add(new QFilter("boid", "!=", mid));

            //数据状态必须为生效和黑名单列表
            List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResumeHisDataStatusEnum.EFFECTING.getStatus());

            //判断的历史数据必须是当前版本.
            filters.add(new QFilter("iscurrentversion", "=", "1"));
            filters.add(new QFilter("datastatus", "in", dataStatus));
        });
    }

    /**
     * 按起始日期所在年份生成过滤条件
     *
     * @param startDate 起始日期
     * @param field     字段名
     * @return 年份范围的过滤条件
     */
    private QFilter getStartDateQFilter(Date startDate, String field) {
        //获取起始时间所属年
        Calendar calendar = Calendar.getInstance();
        // The year is read in the JVM default time zone, since Calendar.getInstance is used.
        calendar.setTime(startDate);
        int year = calendar.get(Calendar.YEAR);

        //用JAVA8的LocalDateTime进行判断
        LocalDateTime yearOfStart = LocalDateTime.of(year, 1, 1, 0, 0, 0);
        // A start date anywhere in year Y gives the inclusive range Y-01-01T00:00:00 to
        // Y-12-31T23:59:59, so rows starting in different months of the same year match.
        LocalDateTime yearOfEnd = LocalDateTime.of(year, 12, 31, 23, 59, 59);

        return new QFilter(field, ">=", yearOfStart).and(field, "<=", yearOfEnd);
    }
}
