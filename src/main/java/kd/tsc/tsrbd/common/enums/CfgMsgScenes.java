/*
 * Pairs five message scenes with base data ids from 1010 to 1050 in steps of ten. getBaseDataId
 * returns a boxed Long outside the small cached range, so compare ids with equals rather than ==.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 消息场景（基础资料id）
 */
public enum CfgMsgScenes {

    /**
     * 邀请候选人更新简历
     */
    RSM_UPDATE_RESUME(1010L),
    /**
     * 通知人才
     */
    TALENT_NOTIFY(1020L),
    /**
     * 分享候选人
     */
    TALENT_SHARE_CANDIDATE(1030L),
    /**
     * 邀请人才更新简历
     */
    TALENT_UPDATE_RESUME(1040L),
    /**
     * 邀请人才投递简历
     */
    TALENT_DELIVER_RESUME(1050L);

    private final Long baseDataId;

    CfgMsgScenes(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
