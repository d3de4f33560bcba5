// Replaces the message channels (mail, SMS, instant message) behind the "sendmessage" operation of the message page cfgmsgintegrate: one message per receiver, kept in an outbox.
package kd.tsc.msgchannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

/**
 * The receivers come from the page's custom params: the list "receiver_list" (one map per receiver, with
 * its variables), or else one receiver: "receivername" (or "candidatename", or the "addressee" user's
 * name), "email", "phone" and "yunzhijia" ("0" or empty when not used), where the operation's variables
 * "fullname", "phone" and "email" win over the params. Messages go only on the channels chosen on the page
 * (its field "msgchannellist"). A receiver with no address on any of them gets nothing; when no
 * receiver gets a message for that reason, the operation fails. Each message sent is a map: id, entity, operation,
 * sender, sendtime, receivername, email, phone, yunzhijia and variables (the receiver's params).
 */
public class MessageChannelService implements OperationHandler {
    private static final List<Map<String, Object>> OUTBOX = Collections.synchronizedList(new ArrayList<>());
    private static final String[] OPTION_VARIABLES = {"fullname", "phone", "email"};

    /** The messages sent so far, oldest first. */
    public static List<Map<String, Object>> getOutbox() {
        synchronized (OUTBOX) {
            return new ArrayList<>(OUTBOX);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option, IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        List<Map<String, Object>> receivers = new ArrayList<>();
        Object receiverList = params.get("receiver_list");
        if (receiverList instanceof List) {
            receivers.addAll((List<Map<String, Object>>) receiverList);
        } else {
            receivers.add(singleReceiver(params, option));
        }

        boolean email = CfgMessageService.isSendChannelMsg(view, CfmMsgChannel.EMAIL);
        boolean sms = CfgMessageService.isSendChannelMsg(view, CfmMsgChannel.SMS);
        boolean yunzhijia = CfgMessageService.isSendChannelMsg(view, CfmMsgChannel.YUNZHIJIA);
        OperationResult result = new OperationResult();
        Date now = new Date();
        for (Map<String, Object> receiver : receivers) {
            if (address(receiver, "email", email).isEmpty() && address(receiver, "phone", sms).isEmpty()
                    && address(receiver, "yunzhijia", yunzhijia).isEmpty()) {
                result.getValidateResult().addError(receiver.get("bizobj"), ResManager.loadKDString(
                        "收件人“{0}”在所选的消息渠道上没有地址，无法发送消息。", "MessageChannelService_0", "tsc-tsrbd-business",
                        receiverName(receiver)));
                continue;
            }
            Map<String, Object> message = new LinkedHashMap<>();
            long id = ID.genLongId();
            message.put("id", id);
            message.put("entity", entityNumber);
            message.put("operation", operationKey);
            message.put("sender", RequestContext.get().getCurrUserId());
            message.put("sendtime", now);
            message.put("receivername", receiverName(receiver));
            message.put("email", address(receiver, "email", email));
            message.put("phone", address(receiver, "phone", sms));
            message.put("yunzhijia", address(receiver, "yunzhijia", yunzhijia));
            message.put("variables", new LinkedHashMap<>(receiver));
            OUTBOX.add(message);
            result.getSuccessPkIds().add(id);
        }
        if (result.getSuccessPkIds().isEmpty() && result.getValidateResult().errorSize() > 0) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", result.getValidateResult().getMessages()));
        }
        return result;
    }

    private static Map<String, Object> singleReceiver(Map<String, Object> params, OperateOption option) {
        Map<String, Object> receiver = new LinkedHashMap<>(params);
        for (String name : OPTION_VARIABLES) {
            if (option.containsVariable(name)) {
                receiver.put(name, option.getVariableValue(name));
            }
        }
        return receiver;
    }

    private static String receiverName(Map<String, Object> receiver) {
        for (String key : new String[]{"fullname", "receivername", "candidatename"}) {
            if (!isEmpty(receiver.get(key))) {
                return receiver.get(key).toString();
            }
        }
        Object addressee = receiver.get("addressee");
        return addressee instanceof DynamicObject ? ((DynamicObject) addressee).getString("name") : "";
    }

    /** The receiver's address on a channel, empty when the channel is not chosen. */
    private static String address(Map<String, Object> receiver, String key, boolean chosen) {
        Object value = receiver.get(key);
        return !chosen || isEmpty(value) ? "" : value.toString();
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty() || "0".equals(value.toString().trim());
    }
}
