// Stand-in for the host platform's web date helper: text to date.
package kd.bos.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
    private DateUtil() {
    }

    /** The text read with the pattern, or null when it is empty or not a date of that pattern. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
