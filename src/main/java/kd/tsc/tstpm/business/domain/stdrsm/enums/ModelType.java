package kd.tsc.tstpm.business.domain.stdrsm.enums;

/**
 * 标准简历业务操作类型，RsmPrototypeFactory 按此取对应的服务
 */
public enum ModelType {

    /**
     * 新增简历
     */
    MAIN_RSM_ADD,

    /**
     * 更新简历
     */
    MAIN_RSM_UPDATE,

    /**
     * 作废（删除）
     */
    MAIN_RSM_DELETE,

    /**
     * 拉黑
     */
    MAIN_RSM_BLACK_LIST,

    /**
     * 默认服务
     */
    MAIN_RSM_DEFAULT_SERVICE
}
