/*
 * Links message channels to their base data ids and localized display names. getName switches on
 * the constant and loads its text from ResManager. getNameByChannelId scans all constants for an
 * equal id.
 */
package kd.tsc.tsrbd.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 消息渠道（基础资料id）
 */
public enum CfmMsgChannel {

    /**
     * 邮件
     */
    EMAIL(475773782250774528L),
    /**
     * 短信
     */
    SMS(475773159430184960L),
    /**
     * 云之家
     */
    YUNZHIJIA(475774346703421440L);

    private final Long channelId;

    CfmMsgChannel(Long channelId) {
        this.channelId = channelId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getName() {
        switch (this) {
            case EMAIL:
                return ResManager.loadKDString("邮件", "CfmMsgChannel_0", "tsc-tsrbd-common");
            case SMS:
                return ResManager.loadKDString("短信", "CfmMsgChannel_1", "tsc-tsrbd-common");
            // The default branch serves YUNZHIJIA and also any constant added later without its
            // own case.
            default:
                return ResManager.loadKDString("云之家", "CfmMsgChannel_2", "tsc-tsrbd-common");
        }
    }

    /**
     * 渠道id对应的名称，未知渠道返回 null
     */
    public static String getNameByChannelId(Long channelId) {
        for (CfmMsgChannel channel : values()) {
            // equals is called on the stored Long, so a null argument matches nothing and gives
            // null, just like an unknown id.
            if (channel.channelId.equals(channelId)) {
                return channel.getName();
            }
        }
        return null;
    }
}
