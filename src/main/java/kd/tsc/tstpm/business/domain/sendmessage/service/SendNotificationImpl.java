/*
 * Scene "A" (talent notification): the constructor tags paramMap with the notification scene and
 * candidate receiver-type ids after the base constructor adds operator details. The setParam
 * override supplies the candidate's phone, email and name for each recipient map.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.Map;

import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;

/**
 * @desc：发消息给候选人  ---A 通知人才  
 */
public class SendNotificationImpl extends MessagePushScene{

	private static final long serialVersionUID = -6069562269155384026L;
	
	public SendNotificationImpl() {
		//设置消息场景为 候选人，通知人才
		this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_NOTIFY.getBaseDataId());
		this.paramMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
	}

	/**
	 * 设置发送给候选人需要的参数
	 */
	@Override
	public void setParam(Recipient recipient, Map<String, Object> paramMap) {
		// Puts the recipient values even when they are null; copyParam then leaves those keys as
		// set here.
		paramMap.put("phone", recipient.getPhone());
		paramMap.put("email", recipient.getEmail());
		paramMap.put("candidatename", recipient.getName());	
	}

}
