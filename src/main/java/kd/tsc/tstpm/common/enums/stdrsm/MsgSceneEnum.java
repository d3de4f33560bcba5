/*
 * Lists the scenes in which a message is sent to a candidate, each mapped to a one-letter code, A
 * to D in declaration order, returned by getValue.
 */
package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 给候选人发消息的业务场景
 */
public enum MsgSceneEnum {

    /**
     * 通知人才
     */
    SEND_NOTIFICATION("A"),
    /**
     * 已投简历——邀请更新简历
     */
    INVITE_UPDATE_RESUME("B"),
    /**
     * 分享候选人
     */
    SHARE_CANDIDATE("C"),
    /**
     * 发布入口——邀请投递简历
     */
    INVITE_DELIVERY_RESUME("D");

    private final String value;

    MsgSceneEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
