// Stand-in for the host platform's query filter, evaluated in memory against stored objects.
// and/or change the filter they are called on; conditions are combined from left to right.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.impl.DataStore;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private String property;
    private final String cp;
    private final Object value;
    private String sql;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    /** A filter whose values are those the given SQL subquery selects. */
    public static QFilter sqlExpress(String property, String cp, String sql) {
        // The subquery is run in memory by DataStore.select when the filter is tested, which takes
        // only one selected column from one table, with conditions joined by and, and throws
        // IllegalArgumentException on any other SQL; the platform's filter instead hands the SQL
        // to the database.
        QFilter filter = new QFilter(property, cp, null);
        filter.sql = sql;
        return filter;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether a stored object meets this filter and the filters joined to it. */
    public boolean test(DynamicObject stored) {
        boolean result = testOwn(stored);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(stored);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** Whether a stored object meets all the filters; null filters are skipped. */
    public static boolean testAll(QFilter[] filters, DynamicObject stored) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(stored)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject stored) {
        List<Object> fieldValues;
        if (NUMBER.matcher(property).matches()) {
            fieldValues = Collections.singletonList(property);
        } else {
            fieldValues = DataStore.get().values(stored, property);
        }
        Object target = sql == null ? value : DataStore.get().select(sql);
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp);
        // A negative operator holds when no value meets its positive form.
        for (Object fieldValue : fieldValues) {
            if (matches(fieldValue, target)) {
                return !negative;
            }
        }
        return negative;
    }

    private boolean matches(Object fieldValue, Object target) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return target == null ? isEmpty(fieldValue) : compare(fieldValue, target) == 0;
            case "in":
            case "not in":
                for (Object item : items(target)) {
                    if (compare(fieldValue, item) == 0) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
                return fieldValue != null && like(fieldValue.toString(), String.valueOf(target));
            case "is null":
            case "is not null":
                return isEmpty(fieldValue);
            case ">":
                return fieldValue != null && compare(fieldValue, target) > 0;
            case ">=":
                return fieldValue != null && compare(fieldValue, target) >= 0;
            case "<":
                return fieldValue != null && compare(fieldValue, target) < 0;
            case "<=":
                return fieldValue != null && compare(fieldValue, target) <= 0;
            default:
                throw new IllegalArgumentException("unknown compare operator " + cp);
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || (value instanceof DynamicObject && ((DynamicObject) value).getLong("id") == 0L);
    }

    private static Collection<?> items(Object target) {
        if (target instanceof Collection) {
            return (Collection<?>) target;
        }
        if (target instanceof Object[]) {
            return Arrays.asList((Object[]) target);
        }
        if (target != null && target.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(target); i++) {
                list.add(java.lang.reflect.Array.get(target, i));
            }
            return list;
        }
        return Collections.singletonList(target);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Compares a stored value with a filter value: numbers as numbers, dates as dates, the rest as text (trailing spaces ignored). */
    public static int compare(Object a, Object b) {
        a = simple(a);
        b = simple(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicProperty.toDate(a).compareTo(DynamicProperty.toDate(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        // as the database compares text: trailing spaces do not count
        return a.toString().replaceAll(" +$", "").compareTo(b.toString().replaceAll(" +$", ""));
    }

    private static Object simple(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof kd.bos.dataentity.entity.LocaleString) {
            return value.toString();
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        return NUMBER.matcher(text).matches() ? new BigDecimal(text) : null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp);
        if (sql != null) {
            text.append(' ').append(sql);
        } else if (value != null) {
            text.append(' ').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        for (Object[] nest : nests) {
            text.insert(0, '(').append(") ").append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
