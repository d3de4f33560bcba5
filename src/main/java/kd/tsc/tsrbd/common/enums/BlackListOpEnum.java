/*
 * Maps blacklist operations to the text codes stored in the opertype field: "1" to add and "2" to
 * remove, read through getOperateType.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 黑名单操作类型（opertype）
 */
public enum BlackListOpEnum {

    /**
     * 加入黑名单
     */
    ADD_BLACK_LIST("1"),
    /**
     * 移出黑名单
     */
    REMOVE_BLACK_LIST("2");

    private final String operateType;

    BlackListOpEnum(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateType() {
        return operateType;
    }
}
