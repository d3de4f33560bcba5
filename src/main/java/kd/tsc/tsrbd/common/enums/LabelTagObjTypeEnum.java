/*
 * Maps each kind of object that labels can be tagged on to the fixed id of its base-data record,
 * read back through getId.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 打标对象类型（基础资料id）
 */
public enum LabelTagObjTypeEnum {

    /**
     * 应聘档案
     */
    APPFILE(1010L),
    /**
     * 简历
     */
    OUT_RESUME(1020L),
    /**
     * 标准简历
     */
    OUT_STDRSM(1030L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
