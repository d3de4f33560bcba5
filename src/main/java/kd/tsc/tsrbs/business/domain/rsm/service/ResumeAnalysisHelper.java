/*
 * Computes display values for resume data: whole months between dates, a year-and-month text, age,
 * a gender text, and format checks for phone and email strings. Dates become local calendar days
 * in the JVM default zone before java.time.Period measures them, so results near midnight depend
 * on that zone. The duration methods all end in the two-date calMonthByStartDate.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 简历解析与展示的计算：时长（月数）、工作年限和年龄、性别文本、手机号和邮箱校验。
 */
public class ResumeAnalysisHelper {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^(\\d+-)?1[3-9]\\d{9}$");

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Resource project name passed with every resource key to ResManager.loadKDString, so
     * localized texts are looked up under this project.
     */
    private static final String PROJECT = "tsc-tsrbs-business";

    private ResumeAnalysisHelper() {
    }

    /**
     * 从开始日期到今天的整月数
     */
    public static int calMonthByStartDate(Date startDate) {
        return calMonthByStartDate(startDate, new Date());
    }

    /**
     * 两个日期之间的整月数，例如 2020-03-15 至 2021-05-14 为 13 个月。
     * A missing date, or an end before the start, gives 0.
     */
    public static int calMonthByStartDate(Date startDate, Date endingDate) {
        if (startDate == null || endingDate == null) {
            return 0;
        }
        // toTotalMonths counts only whole months, so a start on the 31st and an end on the last
        // day of a following shorter month gives 0.
        long months = Period.between(toLocalDate(startDate), toLocalDate(endingDate)).toTotalMonths();
        return months > 0 ? (int) months : 0;
    }

    /**
     * 月数的展示文本，例如 38 为“3年2个月”，24 为“2年”，5 为“5个月”；0 及以下为空串。
     */
    public static String getWorkYearShow(int totalMonth) {
        if (totalMonth <= 0) {
            return "";
        }
        int years = totalMonth / 12;
        int months = totalMonth % 12;
        if (years > 0 && months > 0) {
            return ResManager.loadKDString("{0}年{1}个月", "ResumeAnalysisHelper_0", PROJECT, years, months);
        }
        if (years > 0) {
            return ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_1", PROJECT, years);
        }
        return ResManager.loadKDString("{0}个月", "ResumeAnalysisHelper_2", PROJECT, months);
    }

    /**
     * 按出生日期计算到今天的周岁
     */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        // A birthday in the future gives a negative period, which Math.max turns into 0; the day
        // before a birthday still counts the previous year.
        int age = Period.between(toLocalDate(birthday), LocalDate.now()).getYears();
        return Math.max(age, 0);
    }

    /**
     * 经历的时长（月数），从开始日期到结束日期；至今（ishitherto）的经历算到今天。
     */
    public static int calculateDuration(DynamicObject exp) {
        Date startDate = exp.getDate("startdate");
        Date endingDate = exp.getDate("endingdate");
        // The property check lets row types without ishitherto use this method; for them, and when
        // the flag is false, the stored ending date is kept, and a missing date on either side
        // gives 0.
        if (exp.getDynamicObjectType().getProperties().containsKey("ishitherto") && exp.getBoolean("ishitherto")) {
            endingDate = new Date();
        }
        return calMonthByStartDate(startDate, endingDate);
    }

    /**
     * 性别编码的文本：0 男，1 女，2 未知；其他为空串。
     */
    public static String conversionGender(String gender) {
        if (gender == null) {
            return "";
        }
        switch (gender) {
            case "0":
                return ResManager.loadKDString("男", "ResumeAnalysisHelper_3", PROJECT);
            case "1":
                return ResManager.loadKDString("女", "ResumeAnalysisHelper_4", PROJECT);
            case "2":
                return ResManager.loadKDString("未知", "ResumeAnalysisHelper_5", PROJECT);
            default:
                return "";
        }
    }

    /**
     * 手机号：1 开头、第二位 3-9 的 11 位数字，前面可带区号和“-”（如 86-13700000002）
     */
    public static boolean checkPhone(String phone) {
        // Trimming means surrounding spaces are accepted; the optional prefix before '-' may be
        // any number of digits, and a leading '+' does not match.
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * 创建人为当前用户，创建时间为现在
     */
    public static void setCreatorAndTime(DynamicObject dy) {
        dy.set("creator", RequestContext.get().getCurrUserId());
        ResumeUtilsHelper.setCreateTime(dy);
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
