/*
 * Chooses the message-sending implementation for a scene by its value letter: "A", "B", "C" and
 * "D" each return a new instance of a different class, and any other value returns null.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * @desc：根据不同的场景创建对应的发消息实现类工厂类
 *
 */
public class SendMessageFactory {

	/**
	 * 创建具体的发送消息业务场景的实现 子类
	 * @param msgSceneEnum 业务场景枚举 
	 * @return 子类对象
	 */
	public static ISendMessage createMsgScene(MsgSceneEnum msgSceneEnum) {
		ISendMessage sendMessage = null;
		// A null scene throws here before the switch.
		String value = msgSceneEnum.getValue();
		switch (value) {
			//通知人才
			case "A":
				sendMessage = new SendNotificationImpl();
				break;
				//已投简历——给更新简历
			case "B":
				sendMessage = new InviteUpdateResumeImpl();
				break;
				//分享候选人——给浏览简历
			case "C":
				sendMessage = new ShareCanditateImpl();
				break;
				//发布入口——给投递简历
			case "D":
				sendMessage = new InviteDeliveryResumeImpl();
				break;
			default:
				break;
		}
		return sendMessage;
	}
	
}
