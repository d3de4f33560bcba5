// Stand-in for the HR platform's object helper.
package kd.hr.hbp.common.util;

import java.util.Objects;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /** Null, or an empty text. */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
