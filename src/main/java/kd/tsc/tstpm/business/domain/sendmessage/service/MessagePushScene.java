/*
 * Sends a message to every recipient listed in a recipients view by building one parameter map per
 * recipient and invoking the "sendmessage" operation on a message-integration view. Before that,
 * it creates one operation record per recipient, publishes them through OprecordMQ, and writes
 * each record id into that recipient's map. The constructor fills paramMap with the operator's
 * department and company names. Subclasses such as SendNotificationImpl add scene-specific entries
 * and override setParam(Recipient, Map), which send, setParam(IFormView) and updateVariable all
 * call. Views are located through page ids stored in the send-message view's page cache.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc：发消息给候选人 基类
 * 
 */
public class MessagePushScene implements ISendMessage{
	
	/**
	 * paramMap is already non-null here because field initializers run before the constructor
	 * body. A subclass constructor body runs after this one, so it sees "departmentname" and
	 * "companyname" already present.
	 */
	public MessagePushScene() {
		//设置操作人信息变量值
		SendMsgServiceHelper.getInstance().setOperatorParam(this.paramMap);
	}

	private static final Log logger = LogFactory.getLog(MessagePushScene.class);
	private static final long serialVersionUID = -1802001553080202650L;
	/**
	 * Per-instance parameters, filled by the constructors and by setParam(IFormView), which
	 * returns this same map object.
	 */
	protected Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);


	/**
	 * Returns true without sending when the cached recipients parse to null or an empty list;
	 * otherwise returns the success flag of the "sendmessage" operation.
	 */
	@Override
	public boolean send(IFormView sendMessageView) {
		boolean sendSuccess = false;
		//收件人视图
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tstpm_recipients"));  
        //发消息集成视图
        IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        //解析recipients
        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"),Recipient.class);
        if(null == recipientList || recipientList.size() < 1)return true;
        
        //消息发送业务场景
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) sendMessageView.getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        //自定义参数
        Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
        // Read once before the loop; only scene value "D" copies it into each recipient map.
        Object positionurl = customParams.get("positionurl");
        // Set on the shared custom params, so copyParam passes it into every recipient map.
        customParams.put("bizentity", "tstpm_stdrsm");
        
        // Stores the recipient count as a string; with three recipients it stores "3".
        sendMessageView.getPageCache().put("totalNum", String.valueOf(recipientList.size()));
        //将要发送的操作记录id存入对应的人员对象
        Map<Long, Long> recipientOpRecordMap = createOpRecord(recipientList, msgSceneEnum,msgIntegrateView);
		//设置发送给人员的参数值
		List<Map<String, Object>> recipientMapList = Lists.newArrayListWithCapacity(recipientList.size());
		for (Recipient recipient : recipientList) {
			Map<String, Object> recipientMap = Maps.newHashMapWithExpectedSize(16);
			//如果是发布入口  需要传入岗位链接 positionurl
			 if ( StringUtils.equals("D", msgSceneEnum.getValue()) ){				 
				// Recipient maps are filled with their own keys first, so none of these keys is
				// later replaced by copyParam.
				recipientMap.put("positionurl", positionurl);
			 }
			 recipientMap.put("bizobj", recipient.getId());
			 // Looked up by recipient id; if two recipients share an id, both get the record id
			 // written last in createOpRecord.
			 recipientMap.put("oprecordid", recipientOpRecordMap.get(recipient.getId()));
			// setParam runs before copyParam, so recipient values win: if customParams has
			// "email"=a and setParam puts "email"=b, the map keeps b.
			setParam(recipient, recipientMap);
			//把公用的参数设置给receiver
			copyParam(customParams,recipientMap);
			recipientMapList.add(recipientMap);
			// Logs the whole shared custom params once per recipient.
			logger.info("MessagePushScene.send.customParams:[{}]",customParams);
		}
		// The list stays in the integration view's custom params after the call.
		customParams.put("receiver_list", recipientMapList);
		OperationResult operationResult = msgIntegrateView.invokeOperation("sendmessage");
		if(operationResult.isSuccess())
			sendSuccess = true;
		return sendSuccess;	
	}

	/**
	 * Uses only the first recipient, so an empty list makes get(0) throw.
	 */
	@Override
	public Map<String,Object> setParam(IFormView sendMessageView) {
		List<Recipient> recipientList = JSON.parseArray(sendMessageView.getPageCache().get("recipients"),Recipient.class);
		//使用第一个收件人的数据
		Recipient recipient = recipientList.get(0);
		setParam(recipient, this.paramMap);
		return this.paramMap;
	}

	/**
	 * 更新变量值
	 */
	@Override
	public void updateVariable(IFormView recipientsView) {
		// The recipients view's parent is treated as the send-message view that holds the
		// integration page id.
		IFormView sendMessageView = recipientsView.getParentView();
		IFormView msgintegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
		List<Recipient> recipientList = JSON.parseArray(recipientsView.getPageCache().get("recipients"),Recipient.class);
		//使用第一个收件人的数据
		Recipient recipient = recipientList.get(0);
		Map<String, Object> customParams = msgintegrateView.getFormShowParameter().getCustomParams();
		// Writes the first recipient's values straight into the integration view's custom params.
		setParam(recipient, customParams);
		// Re-caches the show parameter so the changed custom params are kept.
		msgintegrateView.cacheFormShowParameter();
	}
	
	/**
	 * No-op hook in the base class; subclasses override it to put recipient fields into the given
	 * map.
	 */
	protected void setParam(Recipient recipient, Map<String, Object> paramMap) {	
	
	}

	/**
	 * 创建操作记录
	 */
	private Map<Long, Long> createOpRecord(List<Recipient> recipientList, MsgSceneEnum msgSceneEnum,IFormView msgIntegrateView) {

		// Declared outside the loop, but the scene is the same for every recipient. A scene not
		// handled by the switch, such as the sharing scene, leaves both empty, so every record
		// gets an empty op number and text.
		String opNumber = "";
		String oprText = "";
		List<OprecordMessageModel> opRecordMessageModelList = Lists.newArrayListWithCapacity(recipientList.size());
		Map<Long,Long> recipientOpRecordMap = Maps.newHashMapWithExpectedSize(recipientList.size());
		for (Recipient recipient : recipientList) {
			OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();
			// A fresh id per recipient, used as the record's model id and returned as that
			// recipient's "oprecordid".
			long modelId = ID.genLongId();
			oprecordMessageModel.setModelId(modelId);
			oprecordMessageModel.setOperator(RequestContext.get().getCurrUserId());
			oprecordMessageModel.setOperatorname(RequestContext.get().getUserName());
			oprecordMessageModel.setBizobjname(recipient.getName());
			oprecordMessageModel.setBizentry("tstpm_stdrsm");
			oprecordMessageModel.setBizobj(recipient.getId());
			//1.操作类型
			switch(msgSceneEnum){
				//通知人才
				case SEND_NOTIFICATION:
					opNumber = OpDefEnum.SEND_NOTICE.getCode();
					// Placeholder order here is operator, candidate, channels; the other two
					// templates use operator, channels, candidate, matching the branch in
					// generateOprText.
					oprText = ResManager.loadKDString("%s给候选人%s通过%s发通知。","MessagePushScene_0","tsc-tstpm-business",new Object[] {});
					break;
				//已投简历——给更新简历
				case INVITE_UPDATE_RESUME:
					opNumber = OpDefEnum.INVITE_UPDATE_RESUME.getCode();
					oprText = ResManager.loadKDString("%s通过%s邀请候选人%s更新简历。","MessagePushScene_1","tsc-tstpm-business",new Object[] {});
					break;
				//发布入口——给投递简历
				case INVITE_DELIVERY_RESUME:
					opNumber = OpDefEnum.INVITE_SEND_RESUME.getCode();
					oprText = ResManager.loadKDString("%s通过%s邀请候选人%s投递简历。","MessagePushScene_2","tsc-tstpm-business",new Object[] {});
					break;
				default:
					break;
			}
			oprecordMessageModel.setOpnumber(opNumber);
			//2.操作时间
			oprecordMessageModel.setOptime(new Date());
			//3.操作描述
			oprecordMessageModel.setOprtext(generateOprText(oprText,recipient.getName(),msgSceneEnum,msgIntegrateView));
			opRecordMessageModelList.add(oprecordMessageModel);
			recipientOpRecordMap.put(recipient.getId(),modelId);
		}
		//发送消息到记录操作记录服务中心
		OprecordMQ.sendOpRecordChangeMessage(opRecordMessageModelList);
		return recipientOpRecordMap;
	}
	
	/**
	 * 生成操作描述
	 */
	private String generateOprText(String oprText,String bizObjName,MsgSceneEnum msgSceneEnum,IFormView msgIntegrateView) {
		String operatorName = RequestContext.get().getUserName();
		String result = "";
		// A comma-separated list of channel ids; for "1,2" the result joins both channel names
		// with "、".
		String msgChannelStr = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
		String[] msgChannels = msgChannelStr.split(",");
		StringBuilder channelNameSB = new StringBuilder();
		if(msgChannels != null) {
			for(String msgChannel : msgChannels) {
				// Blank segments, such as those from a trailing comma, are skipped.
				if(msgChannel.trim().length() > 0) {
					Long channelId = Long.parseLong(msgChannel);
					String channelName = CfmMsgChannel.getNameByChannelId(channelId);
					// The separator is added only before the second and later names.
					if(channelNameSB.length() < 1)
						channelNameSB.append(channelName);
					else {
						channelNameSB.append("、");
						channelNameSB.append(channelName);
					}
				}
			}
		}
		
		// Only SEND_NOTIFICATION puts the candidate name second; every other scene puts the
		// channel names second.
		if(msgSceneEnum == MsgSceneEnum.SEND_NOTIFICATION)
			result = String.format(oprText, operatorName,bizObjName,channelNameSB.toString());
		else
			result = String.format(oprText, operatorName,channelNameSB.toString(),bizObjName);
			
		return result;
	}

	/**
	 * Adds only the keys that recipientMap lacks, so existing recipient values are never
	 * overwritten.
	 */
	private void copyParam(Map<String, Object> customParam,Map<String, Object> recipientMap) {
		Set<String> recipientMapKeys = recipientMap.keySet();
		String key = "";
		for(Map.Entry<String, Object> entry : customParam.entrySet()) {
			key = entry.getKey();
			if(!recipientMapKeys.contains(key)) {
				recipientMap.put(key, entry.getValue());
			}
		}	
	}

}
