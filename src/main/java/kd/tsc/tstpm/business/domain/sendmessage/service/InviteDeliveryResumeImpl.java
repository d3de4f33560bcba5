/*
 * Sends the invitation to deliver a resume, reusing the notification recipient parameters and
 * changing only the message scene.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

/**
 * @desc：发消息给候选人  ---D 发布入口，邀请候选人投递简历（岗位链接positionurl由发送时传入）
 */
public class InviteDeliveryResumeImpl extends SendNotificationImpl {

	private static final long serialVersionUID = -7260918357731650294L;

	/**
	 * 候选人参数同通知人才，消息场景为 邀请投递简历
	 */
	public InviteDeliveryResumeImpl() {
		// Runs after the SendNotificationImpl constructor, so this put replaces any msgSceneType
		// value it stored.
		this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId());
	}

}
