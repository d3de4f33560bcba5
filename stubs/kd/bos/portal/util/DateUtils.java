// Stand-in for the host platform's portal date helper: the current date as text.
package kd.bos.portal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** Now, formatted with the pattern (e.g. "yyyy-MM-dd"). */
    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
