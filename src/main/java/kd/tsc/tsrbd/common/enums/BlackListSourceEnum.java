/*
 * Gives the addsource text code "1" for blacklist entries added inside the recruiting system, its
 * only constant.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 黑名单来源（addsource）
 */
public enum BlackListSourceEnum {

    /**
     * 招聘系统内操作
     */
    TSC("1");

    private final String source;

    BlackListSourceEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
