package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * @desc：发消息业务场景，由SendMessageFactory按场景创建
 */
public interface ISendMessage extends Serializable {

	/**
	 * 发送消息
	 *
	 * @param sendMessageView 发消息页面
	 * @return 是否发送成功
	 */
	boolean send(IFormView sendMessageView);

	/**
	 * 取消息模板变量值
	 *
	 * @param sendMessageView 页面缓存中有收件人的页面
	 * @return 变量值
	 */
	Map<String, Object> setParam(IFormView sendMessageView);

	/**
	 * 收件人变化后更新消息集成页面的变量值
	 *
	 * @param recipientsView 收件人页面
	 */
	void updateVariable(IFormView recipientsView);
}
