package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.tsc.msgchannel.MessageChannelService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * Does what the send-message dialog (its plugin is not in the tree) does: keeps the candidates it is opened with,
 * gets the sender of its scene, opens the recipients page and the message page (the sender's variables as its
 * params, the channels chosen on it) as its children and notes their page ids. Reads back what was sent since.
 */
class SendMessageDialog {
    final FormView view;
    final IFormView recipients;
    final FormView message;
    final ISendMessage sender;
    private final int outboxBefore = MessageChannelService.getOutbox().size();
    private final int opBefore = StoreTestBase.opRecordMark();

    SendMessageDialog(MsgSceneEnum scene, String recipientsJson, CfmMsgChannel... channels) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_sendmessage");
        parameter.setCustomParam("cfgMsgScene", scene.name());
        view = new FormView(parameter);
        view.getPageCache().put("recipients", recipientsJson);
        sender = SendMessageFactory.createMsgScene(scene);
        recipients = open("tstpm_recipients", "tstpm_recipients", null);
        recipients.getPageCache().put("recipients", recipientsJson);
        message = (FormView) open("cfgmsgintegrate", "cfgmsgintegrate_pageid", sender.setParam(view));
        message.getModel().setValue("msgchannellist",
                Arrays.stream(channels).map(c -> c.getChannelId().toString()).collect(Collectors.joining(",")));
    }

    private IFormView open(String formId, String cacheKey, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        view.showForm(parameter);
        view.getPageCache().put(cacheKey, parameter.getPageId());
        return view.getView(parameter.getPageId());
    }

    Map<String, Object> params() {
        return message.getFormShowParameter().getCustomParams();
    }

    /** The messages the channels sent since the dialog opened. */
    List<Map<String, Object>> sent() {
        List<Map<String, Object>> outbox = MessageChannelService.getOutbox();
        return outbox.subList(outboxBefore, outbox.size());
    }

    /** The operation records published since the dialog opened. */
    List<OprecordMessageModel> opRecords() {
        return StoreTestBase.opRecordsSince(opBefore);
    }

    /** The candidates as the list hands them over: id, name, phone and e-mail of each. */
    static String recipients(Object... idNamePhoneEmail) {
        List<Recipient> list = new ArrayList<>();
        for (int i = 0; i < idNamePhoneEmail.length; i += 4) {
            Recipient recipient = new Recipient();
            recipient.setId((Long) idNamePhoneEmail[i]);
            recipient.setName((String) idNamePhoneEmail[i + 1]);
            recipient.setPhone((String) idNamePhoneEmail[i + 2]);
            recipient.setEmail((String) idNamePhoneEmail[i + 3]);
            list.add(recipient);
        }
        return JSON.toJSONString(list);
    }
}
