/*
 * Orders experience records newest first by start date, then end date, then creation time, with
 * missing dates sorted last at each level.
 */
package kd.tsc.tstpm.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人经历排序工具
 */
public class CandidateSortUtil {

    private CandidateSortUtil() {
    }

    /**
     * 经历按开始时间、结束时间、创建时间依次倒序排列（最近的在前），时间为空的排在后面
     *
     * @param dys            经历
     * @param startDateField 开始时间字段
     * @param endDateField   结束时间字段
     * @param createField    创建时间字段
     * @return 排序后的经历
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] dys, String startDateField, String endDateField,
            String createField) {
        // Sorting a copy leaves the caller's array in its original order; sorting the
        // Arrays.asList view directly would reorder the array itself.
        List<DynamicObject> result = new ArrayList<>(Arrays.asList(dys));
        Comparator<DynamicObject> comparator = byDateDesc(startDateField)
                .thenComparing(byDateDesc(endDateField))
                .thenComparing(byDateDesc(createField));
        result.sort(comparator);
        return result;
    }

    private static Comparator<DynamicObject> byDateDesc(String field) {
        // reverseOrder is wrapped in nullsLast, so start dates 2020, null, 2018 sort as 2020,
        // 2018, null, and ties fall through to the next field.
        return Comparator.comparing((DynamicObject dy) -> dy.getDate(field),
                Comparator.nullsLast(Comparator.<Date>reverseOrder()));
    }
}
