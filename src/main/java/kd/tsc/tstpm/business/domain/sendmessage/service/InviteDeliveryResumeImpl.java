package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.Map;

import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;

/**
 * @desc：发消息给候选人  ---D 发布入口，邀请候选人投递简历（岗位链接positionurl由发送时传入）
 */
public class InviteDeliveryResumeImpl extends MessagePushScene {

	private static final long serialVersionUID = -7260918357731650294L;

	public InviteDeliveryResumeImpl() {
		//设置消息场景为 候选人，邀请投递简历
		this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId());
		this.paramMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
	}

	/**
	 * 设置发送给候选人需要的参数
	 */
	@Override
	public void setParam(Recipient recipient, Map<String, Object> paramMap) {
		paramMap.put("phone", recipient.getPhone());
		paramMap.put("email", recipient.getEmail());
		paramMap.put("candidatename", recipient.getName());
	}

}
