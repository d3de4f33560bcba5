/*
 * Gives the stored text for a yes flag, which is "1".
 */
package kd.tsc.tsrbs.common.enums.rsm;

/**
 * 是否：其文本形式即存入是否字段的值（“是”为 "1"）。
 */
public enum YesOrNotEnum {

    YES("1");

    private final String code;

    YesOrNotEnum(String code) {
        this.code = code;
    }

    /**
     * Overridden so string concatenation and String.valueOf give "1", not "YES".
     */
    @Override
    public String toString() {
        return code;
    }
}
