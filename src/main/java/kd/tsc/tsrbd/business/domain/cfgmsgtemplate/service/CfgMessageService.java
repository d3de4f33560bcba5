/*
 * Checks whether a message template form has a given sending channel selected in its
 * comma-separated channel field.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

/**
 * 消息模板页面（cfgmsgintegrate）的服务
 */
public class CfgMessageService {

    private CfgMessageService() {
    }

    /**
     * 消息模板页面是否选了该发送渠道。页面字段 msgchannellist 为逗号分隔的渠道id。
     */
    public static boolean isSendChannelMsg(IFormView msgIntegrateView, CfmMsgChannel channel) {
        String msgChannels = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        // A null or empty field means no channel is selected.
        if (HRStringUtils.isEmpty(msgChannels)) {
            return false;
        }
        String channelId = String.valueOf(channel.getChannelId());
        // Each part is trimmed and compared as an exact string, so "1, 2" matches channel 2, but
        // "12" does not match channel 1.
        for (String msgChannel : msgChannels.split(",")) {
            if (channelId.equals(msgChannel.trim())) {
                return true;
            }
        }
        return false;
    }
}
