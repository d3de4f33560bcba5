/*
 * Evaluates rule condition rows against input values. Each row says where to read a value, an
 * operator and an expected text, and a set of rows matches only when every row matches. The two
 * public isMatch overloads differ only in where the value comes from: a map keyed by paramkey, or
 * one shared object. Both read fieldpath through getFieldValue, normalize the value through
 * simple, then dispatch on the operator. An unknown operator or a bad date text throws
 * IllegalArgumentException, which stops the whole evaluation.
 */
package kd.tsc.tsrbd.business.domain.rule.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 规则条件判断。条件行字段：paramkey（入参键）、fieldpath（对象上的字段路径，可用"."取基础资料的属性）、
 * operator（= != > >= < <= in "not in" like "not like" "is null" "is not null"）、value（比较值，in 用逗号分隔）。
 * 同一组条件全部满足才算命中，没有条件时视为命中。
 */
public class RuleConditionHelper {

    /**
     * Optional minus sign and plain decimal digits only, so texts such as 1e3, +5 or .5 fall back
     * to text comparison.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private RuleConditionHelper() {
    }

    /**
     * 入参按条件的 paramkey 取对象，再按 fieldpath 取值
     */
    public static boolean isMatch(Collection<DynamicObject> conditions, Map<String, Object> input) {
        // Stops at the first failing row, and an empty collection returns true.
        for (DynamicObject condition : conditions) {
            // A missing key gives a null source, which can then satisfy only the null-tolerant
            // operators: is null, !=, not in and not like.
            Object source = input.get(condition.getString("paramkey"));
            if (!isMatch(condition, getFieldValue(source, condition.getString("fieldpath")))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有条件都在同一个对象上取值
     */
    public static boolean isMatch(Collection<DynamicObject> conditions, DynamicObject object) {
        for (DynamicObject condition : conditions) {
            if (!isMatch(condition, getFieldValue(object, condition.getString("fieldpath")))) {
                return false;
            }
        }
        return true;
    }

    private static Object getFieldValue(Object source, String fieldPath) {
        // With no path, or when the source is not a DynamicObject (for example a String or a
        // number put straight into the input), the source itself is the value. Otherwise the whole
        // path string is passed to get.
        if (StringUtils.isEmpty(fieldPath) || !(source instanceof DynamicObject)) {
            return source;
        }
        return ((DynamicObject) source).get(fieldPath);
    }

    private static boolean isMatch(DynamicObject condition, Object actual) {
        // The operator is trimmed and lowercased, so " IN " works, but the inner spacing must be
        // exactly one space, as in "not in".
        String operator = StringUtils.trimToEmpty(condition.getString("operator")).toLowerCase();
        String expected = condition.getString("value");
        Object value = simple(actual);
        switch (operator) {
            case "=":
                // Positive operators fail on null, while their negations succeed on null, so a
                // missing value counts as different from anything.
                return value != null && compare(value, expected) == 0;
            case "!=":
                return value == null || compare(value, expected) != 0;
            case ">":
                return value != null && compare(value, expected) > 0;
            case ">=":
                return value != null && compare(value, expected) >= 0;
            case "<":
                return value != null && compare(value, expected) < 0;
            case "<=":
                return value != null && compare(value, expected) <= 0;
            case "in":
                return value != null && isIn(value, expected);
            case "not in":
                return value == null || !isIn(value, expected);
            case "like":
                return value != null && isLike(value.toString(), expected);
            case "not like":
                return value == null || !isLike(value.toString(), expected);
            case "is null":
                return value == null;
            case "is not null":
                return value != null;
            default:
                throw new IllegalArgumentException(ResManager.loadKDString("规则条件的比较符“{0}”无法识别。",
                        "RuleConditionHelper_0", "tsc-tsrbd-business", operator));
        }
    }

    /**
     * 基础资料取id，布尔取1/0，空串、0号基础资料与空集合视为空值
     */
    private static Object simple(Object actual) {
        // For example, a reference whose id is 42 matches the condition "= 42", while an unset
        // reference with id 0 only satisfies the null-tolerant operators.
        if (actual instanceof DynamicObject) {
            long id = ((DynamicObject) actual).getLong("id");
            return id == 0L ? null : id;
        }
        if (actual instanceof Boolean) {
            // Booleans become 1 or 0, so they can match an expected "1"/"0" or an expected
            // "true"/"false", which compare rewrites to 1/0.
            return (Boolean) actual ? 1 : 0;
        }
        if (actual instanceof Collection && ((Collection<?>) actual).isEmpty()) {
            return null;
        }
        if (actual instanceof String && ((String) actual).isEmpty()) {
            return null;
        }
        // A non-empty collection passes through unchanged and is compared by its toString text.
        return actual;
    }

    private static boolean isIn(Object value, String expected) {
        if (expected == null) {
            return false;
        }
        // Items are split on commas and trimmed. For example, value 3 matches the list "1, 3 ,5"
        // on the second item.
        for (String item : expected.split(",")) {
            if (compare(value, item.trim()) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLike(String text, String pattern) {
        if (pattern == null) {
            return false;
        }
        // Without wildcards this is a plain substring test, so the pattern abc matches xabcx. With
        // wildcards the whole text must match, so abc% requires abc as a prefix.
        if (!pattern.contains("%") && !pattern.contains("_")) {
            return text.contains(pattern);
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                // Every other character is quoted, so regex metacharacters such as . or ( in the
                // pattern match literally.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ also match line breaks.
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /**
     * 数值按数值比较，日期按日期比较（比较值写作 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss），其余按文本比较
     */
    private static int compare(Object value, String expected) {
        // A null expected value makes every value compare as greater, so > and != pass while =
        // fails.
        if (expected == null) {
            return 1;
        }
        String text = expected.trim();
        if (value instanceof Date) {
            // A Date value is compared only against a parsed date, and text that cannot be parsed
            // throws instead of falling back to text comparison.
            return ((Date) value).compareTo(parseDate(text));
        }
        String valueText = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            // For example, a Boolean true arrives here as 1, and the expected text TRUE becomes
            // "1", so = matches.
            text = Boolean.parseBoolean(text) ? "1" : "0";
        }
        if (NUMBER.matcher(valueText).matches() && NUMBER.matcher(text).matches()) {
            // BigDecimal.compareTo ignores scale, so 10 and 10.00 are equal. For example, 9 is
            // less than 10 here, although "9" sorts after "10" as text.
            return new BigDecimal(valueText).compareTo(new BigDecimal(text));
        }
        // Plain String.compareTo: case-sensitive and ordered by UTF-16 code units.
        return valueText.compareTo(text);
    }

    private static Date parseDate(String text) {
        // Length alone picks the format: more than 10 characters means date and time. The parser
        // uses the JVM default time zone and SimpleDateFormat's default lenient parsing.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(ResManager.loadKDString("规则条件的日期值“{0}”格式不正确，应为yyyy-MM-dd或yyyy-MM-dd HH:mm:ss。",
                    "RuleConditionHelper_1", "tsc-tsrbd-business", text), e);
        }
    }
}
