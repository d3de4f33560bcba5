/*
 * Pairs each message receiver type with the id of its base data record, returned as a boxed Long
 * by getBaseDataId.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 消息接收人类型（基础资料id）
 */
public enum CfgMsgRecvType {

    /**
     * 候选人
     */
    CANDIDATE(1010L),
    /**
     * 人才库接收人
     */
    TALENT_POOL_RECEIVER(1020L);

    private final Long baseDataId;

    CfgMsgRecvType(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
