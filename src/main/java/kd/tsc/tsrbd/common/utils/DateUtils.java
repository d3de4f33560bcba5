/*
 * Date helpers for the current time, for a time some days ahead, and for the start date of a named
 * period counted back from today.
 */
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    public static Date nowDateTime() {
        return new Date();
    }

    /**
     * 当前时间往后若干天
     */
    public static Date afterNowDateTime(int days) {
        return HRDateTimeUtils.addDay(new Date(), days);
    }

    /**
     * 时间范围的起始日期，时间范围为空时返回 null
     */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        if (period == null) {
            return null;
        }
        // Periods count back from the JVM's default-zone date, and minusMonths clamps to a month's
        // end, so LAST_MONTH from the 31st after a 30-day month gives the 30th.
        LocalDate today = LocalDate.now();
        switch (period) {
            case TODAY:
                return today;
            case LAST_WEEK:
                return today.minusWeeks(1);
            case LAST_MONTH:
                return today.minusMonths(1);
            case LAST_THREE_MONTHS:
                return today.minusMonths(3);
            // A constant with no case here gives null, the same as a null period.
            default:
                return null;
        }
    }
}
