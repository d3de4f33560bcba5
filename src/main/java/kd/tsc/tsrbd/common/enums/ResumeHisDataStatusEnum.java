/*
 * Holds the text codes that a standard resume's data status field takes, and getStatus returns the
 * code for comparing or writing.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 标准简历数据状态（datastatus）
 */
public enum ResumeHisDataStatusEnum {

    /**
     * 生效中
     */
    EFFECTING("1"),
    /**
     * 黑名单
     */
    BLACK_LIST("2"),
    /**
     * 已删除
     */
    DELETED("3");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
