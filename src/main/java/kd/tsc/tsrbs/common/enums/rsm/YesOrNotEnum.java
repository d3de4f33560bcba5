package kd.tsc.tsrbs.common.enums.rsm;

/**
 * 是否：其文本形式 "1"/"0" 即存入是否字段的值。
 */
public enum YesOrNotEnum {

    YES("1"),
    NO("0");

    private final String code;

    YesOrNotEnum(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
