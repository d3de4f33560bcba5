/*
 * Maps the text codes "1" to "4" to date ranges. getByCode walks the constants in declaration
 * order and returns the first whose code equals the argument.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 时间范围
 */
public enum DatePeriodEnum {

    /**
     * 今天
     */
    TODAY("1"),
    /**
     * 近一周
     */
    LAST_WEEK("2"),
    /**
     * 近一个月
     */
    LAST_MONTH("3"),
    /**
     * 近三个月
     */
    LAST_THREE_MONTHS("4");

    private final String code;

    DatePeriodEnum(String code) {
        this.code = code;
    }

    /**
     * 按编码取时间范围，编码为空或未知时返回 null
     */
    public static DatePeriodEnum getByCode(String code) {
        for (DatePeriodEnum period : values()) {
            // equals is called on the constant's own non-null code, so a null argument just fails
            // the test and ends with null.
            if (period.code.equals(code)) {
                return period;
            }
        }
        return null;
    }
}
