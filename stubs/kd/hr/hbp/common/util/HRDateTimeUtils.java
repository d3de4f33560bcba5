// Stand-in for the HR platform's date helper.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    public static Date localDateTime2Date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 60L * 60L * 1000L);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String format(Date date) {
        return new SimpleDateFormat(DATE_TIME).format(date);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        String trimmed = text == null ? "" : text.trim();
        return new SimpleDateFormat(trimmed.length() > DATE.length() ? DATE_TIME : DATE).parse(trimmed);
    }

    /** Milliseconds from start to end (negative when end is earlier). */
    public static long dateDiff(Date start, Date end) {
        return end.getTime() - start.getTime();
    }
}
