/*
 * Orders a resume's experience rows newest first and links the top education and work rows to the
 * resume. Each sort copies the list and sorts it with the comparator built in sortAllDy or
 * sortByProperty; for education and work, markFirst then sets a flag on the rows.
 * setHighestEduInfo and setRecentWorkInfo copy values through copyFields by the field pairs in the
 * two tables. Every property read is guarded by hasProperty, so rows of types lacking a date or
 * flag field are handled instead of read.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历经历的排序，以及把最高学历、最近工作写到简历上。
 * <p>Rows are ordered newest first: a row still going on (ishitherto) first, then by later ending
 * date, then by later starting date; a row without a date comes after the rows that have one, and
 * rows that compare equal keep their order. Every sort returns a new list.
 */
public class ResumeExpSortHelper {

    private static final String START_DATE = "startdate";
    private static final String ENDING_DATE = "endingdate";
    private static final String IS_HITHERTO = "ishitherto";
    private static final String IS_HIGHEST_EDU = "ishighestedu";
    private static final String IS_REC_WORK = "isrecwork";

    /** 简历上的最高学历字段与教育经历字段 */
    private static final String[][] HIGHEST_EDU_FIELDS = {
            {"highesteducation", "education"},
            {"highesteduschool", "schoolname"},
            {"highestspecialty", "specialtyname"},
            {"hestspecialtycat", "specialtycategory"},
            {"highestdegree", "degree"}
    };

    /** 简历上的最近工作字段与工作经历字段 */
    private static final String[][] RECENT_WORK_FIELDS = {
            {"recentcompany", "companyname"},
            {"recentposition", "positionname"}
    };

    private ResumeExpSortHelper() {
    }

    /**
     * 教育经历排序：最近的一段为最高学历，排在首位并标记 ishighestedu，其余行取消标记。
     */
    public static List<DynamicObject> sortRsmEduExp(List<DynamicObject> eduExps) {
        // The flag must be set after sorting: markFirst sets true on index 0 and false on every
        // later row, and an empty list is returned unchanged.
        List<DynamicObject> sorted = sortAllDy(eduExps);
        markFirst(sorted, IS_HIGHEST_EDU);
        return sorted;
    }

    /**
     * 工作经历排序：最近的一段为最近工作，排在首位并标记 isrecwork，其余行取消标记。
     */
    public static List<DynamicObject> sortRsmWorkExp(List<DynamicObject> workExps) {
        List<DynamicObject> sorted = sortAllDy(workExps);
        markFirst(sorted, IS_REC_WORK);
        return sorted;
    }

    /**
     * 项目经历排序
     */
    public static List<DynamicObject> sortRsmPrjExp(List<DynamicObject> prjExps) {
        return sortAllDy(prjExps);
    }

    /**
     * 实习经历排序
     */
    public static List<DynamicObject> sortRsminterExp(List<DynamicObject> interExps) {
        return sortAllDy(interExps);
    }

    /**
     * 按时间排序（见类说明）；没有时间字段的经历（如语言能力）保持原有顺序。
     */
    public static List<DynamicObject> sortAllDy(List<DynamicObject> exps) {
        // Copying leaves the caller's list untouched, and List.sort is stable, which keeps rows
        // without dates in their given order.
        List<DynamicObject> sorted = new ArrayList<>(exps);
        // Keys in turn: ongoing rows (key 0) before the rest (key 1), then later ending date
        // first, then later start date first, with nulls after dates. Example: an ongoing row, a
        // row ended last year, a row ended two years ago and a row with no ending date come out in
        // that order; two ongoing rows are still ranked by their stored ending dates.
        sorted.sort(Comparator.comparing((DynamicObject dy) -> isHitherto(dy) ? 0 : 1)
                .thenComparing(dy -> getDate(dy, ENDING_DATE), Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparing(dy -> getDate(dy, START_DATE), Comparator.nullsLast(Comparator.reverseOrder())));
        return sorted;
    }

    /**
     * 按日期字段倒序（最近的在前），没有日期的排在最后。
     */
    public static List<DynamicObject> sortByProperty(List<DynamicObject> exps, String property) {
        List<DynamicObject> sorted = new ArrayList<>(exps);
        sorted.sort(Comparator.comparing(dy -> getDate(dy, property), Comparator.nullsLast(Comparator.reverseOrder())));
        return sorted;
    }

    /**
     * 把最高学历写到简历上；eduExp 为空时清空这些字段。只写简历上有的字段。
     */
    public static void setHighestEduInfo(DynamicObject eduExp, DynamicObject rsm) {
        copyFields(eduExp, rsm, HIGHEST_EDU_FIELDS);
    }

    /**
     * 把最近工作的公司和职位写到简历上；workExp 为空时清空。
     */
    public static void setRecentWorkInfo(DynamicObject workExp, DynamicObject rsm) {
        copyFields(workExp, rsm, RECENT_WORK_FIELDS);
    }

    /**
     * Each pair is {resume field, row field}. Resume fields the resume type lacks are skipped;
     * when the row is null or lacks the row field, the resume field is set to null, so an
     * education row without degree clears highestdegree.
     */
    private static void copyFields(DynamicObject exp, DynamicObject rsm, String[][] fields) {
        for (String[] field : fields) {
            if (!hasProperty(rsm, field[0])) {
                continue;
            }
            Object value = exp != null && hasProperty(exp, field[1]) ? exp.get(field[1]) : null;
            rsm.set(field[0], value);
        }
    }

    /**
     * Rows whose type lacks the flag are skipped but still occupy their index.
     */
    private static void markFirst(List<DynamicObject> sorted, String flag) {
        for (int i = 0; i < sorted.size(); i++) {
            DynamicObject dy = sorted.get(i);
            if (hasProperty(dy, flag)) {
                dy.set(flag, i == 0);
            }
        }
    }

    private static boolean isHitherto(DynamicObject dy) {
        // Without the property a row counts as finished and falls through to the date keys.
        return hasProperty(dy, IS_HITHERTO) && dy.getBoolean(IS_HITHERTO);
    }

    private static Date getDate(DynamicObject dy, String property) {
        // An absent property reads as null, so nullsLast puts the row after dated rows.
        return hasProperty(dy, property) ? dy.getDate(property) : null;
    }

    private static boolean hasProperty(DynamicObject dy, String property) {
        // Looks at the row's type metadata, not the value, so a property that is present but holds
        // null still counts.
        return dy.getDynamicObjectType().getProperties().containsKey(property);
    }
}
