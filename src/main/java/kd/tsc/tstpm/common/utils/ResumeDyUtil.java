/*
 * Provides helper routines for standard-resume records: equality filters built from a record's
 * fields, id-list batching, an emptiness check that the filter builder uses, and an ordered list
 * of merged resume ids. It also exposes the system and version fields that copying and comparison
 * skip.
 */
package kd.tsc.tstpm.common.utils;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历数据处理工具
 */
public class ResumeDyUtil {

    /**
     * 系统和版本字段：新的一行、变更比较和由简历生成标准简历时都不取这些值
     */
    private static final Set<String> IGNORE_SET = ImmutableSet.of("id", "boid", "sourcevid", "iscurrentversion",
            "creator", "createtime", "modifier", "modifytime");

    private ResumeDyUtil() {
    }

    /**
     * 按字段取 dy 的值构造相等条件（基础资料按id）。任一字段为空时无法判定，返回空列表
     */
    public static List<QFilter> getFilterByFields(DynamicObject dy, List<String> fields) {
        // Builds one filter per field in the given order. The first empty value abandons the whole
        // list, so callers get either a filter for every field or none.
        List<QFilter> filters = Lists.newArrayListWithCapacity(fields.size());
        for (String field : fields) {
            Object value = dy.get(field);
            if (isEmpty(value)) {
                return Lists.newArrayListWithCapacity(0);
            }
            if (value instanceof DynamicObject) {
                // A base-data reference is compared by its primary key, so the filter matches on
                // the stored id.
                value = ((DynamicObject) value).getPkValue();
            }
            filters.add(new QFilter(field, "=", value));
        }
        return filters;
    }

    /**
     * 按步长切分id列表，如 [1,2,3,4,5] 步长2 得到 [[1,2],[3,4],[5]]
     */
    public static List<List<Long>> carveUpListByStep(List<Long> list, int step) {
        // step must be positive, since zero fails with ArithmeticException in this capacity
        // division. The last batch holds the remainder, and each batch is copied so it does not
        // depend on the source list.
        List<List<Long>> result = Lists.newArrayListWithCapacity(list.size() / step + 1);
        for (int from = 0; from < list.size(); from += step) {
            result.add(new ArrayList<>(list.subList(from, Math.min(from + step, list.size()))));
        }
        return result;
    }

    /**
     * 两个值中任一与目标相等
     */
    public static boolean equals(String target, String value, String otherValue) {
        return Objects.equals(target, value) || Objects.equals(target, otherValue);
    }

    /**
     * 值是否为空：null、空白文本、id为0的基础资料、空集合
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return StringUtils.isBlank((CharSequence) value);
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            // A key whose text is "0" counts as empty, so an unset reference with id 0 is treated
            // like null.
            return pk == null || "0".equals(pk.toString());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return false;
    }

    public static Set<String> getIgnoreSet() {
        return IGNORE_SET;
    }

    /**
     * 主标准简历id在前，其后为合并到它的标准简历id
     */
    public static List<Long> getStdRsmIds(Long mainStdRsmId, List<Long> mergeIds) {
        List<Long> stdRsmIds = Lists.newArrayListWithCapacity(16);
        // The main id comes first, then the merge ids in order, skipping repeats and the main id
        // itself: main 5 with [7,5,7,8] gives [5,7,8].
        stdRsmIds.add(mainStdRsmId);
        if (mergeIds != null) {
            for (Long mergeId : mergeIds) {
                if (!stdRsmIds.contains(mergeId)) {
                    stdRsmIds.add(mergeId);
                }
            }
        }
        return stdRsmIds;
    }
}
