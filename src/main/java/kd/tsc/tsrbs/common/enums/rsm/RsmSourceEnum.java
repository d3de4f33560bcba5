/*
 * Maps each resume source to the code stored in the resume's source field, from "1" to "4".
 */
package kd.tsc.tsrbs.common.enums.rsm;

/**
 * 简历来源（简历的 rsmsource 字段取值）。
 */
public enum RsmSourceEnum {

    /** 邮箱导入 */
    EMAIL("1"),
    /** 第三方系统入仓 */
    TP("2"),
    /** 招聘门户导入 */
    RP("3"),
    /** 悦招工导入 */
    INTRECO("4");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
