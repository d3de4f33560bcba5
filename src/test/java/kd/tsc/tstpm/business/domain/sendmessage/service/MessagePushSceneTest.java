/*
 * Tests the message senders of three candidate scenes: notification, invitation to update a resume
 * and invitation to deliver one. Each test builds a SendMessageDialog from a recipients JSON and
 * the chosen channels. It then reads the sender's variables from the message page's params, calls
 * send, and checks the channel outbox and the operation records published since the dialog opened.
 * The org setup gives the operator's org a company parent, whose name appears as companyname.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

class MessagePushSceneTest extends StoreTestBase {
    /**
     * Two recipients; Han Mei has an empty phone.
     */
    private static final String TWO = SendMessageDialog.recipients(11L, "Li Lei", "138", "lilei@x.com", 12L, "Han Mei", "", "hm@x.com");

    @BeforeEach
    void orgs() {
        // The operator's org "Sales" lies under company 2000, "Acme Ltd".
        save("bos_org", "id", 2000L, "name", "Acme Ltd", "iscompany", true);
        save("bos_org", "id", ORG_ID, "name", "Sales", "parent", 2000L);
    }

    @Test
    void notifyCandidates() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.SEND_NOTIFICATION, TWO, CfmMsgChannel.EMAIL, CfmMsgChannel.SMS);
        Map<String, Object> params = dialog.params();
        // Before any update, the variables come from the first recipient, and the notification
        // scene gives msgSceneType 1020.
        assertEquals("Li Lei 138 lilei@x.com Sales Acme Ltd 1020", params.get("candidatename") + " " + params.get("phone") + " "
                + params.get("email") + " " + params.get("departmentname") + " " + params.get("companyname") + " " + params.get("msgSceneType"));
        dialog.recipients.getPageCache().put("recipients", SendMessageDialog.recipients(12L, "Han Mei", "", "hm@x.com"));
        // After the recipients page changes, updateVariable rewrites candidatename and caches the
        // message page's show parameter exactly once.
        dialog.sender.updateVariable(dialog.recipients);
        assertEquals("Han Mei", params.get("candidatename"));
        assertEquals(1, dialog.message.getRecords("cacheFormShowParameter").size());

        dialog.recipients.getPageCache().put("recipients", TWO);
        assertTrue(dialog.sender.send(dialog.view));
        // totalNum counts the recipients sent to: 2.
        assertEquals("2", dialog.view.getPageCache().get("totalNum"));
        List<Map<String, Object>> sent = dialog.sent();
        List<OprecordMessageModel> records = dialog.opRecords();
        assertEquals(2, sent.size());
        // Each message's oprecordid and bizobj match the operation record at the same index, and
        // the company comes from the org parent.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> variables = (Map<String, Object>) sent.get(i).get("variables");
            assertEquals(records.get(i).getModelId() + " " + records.get(i).getBizobj() + " Acme Ltd",
                    variables.get("oprecordid") + " " + variables.get("bizobj") + " " + variables.get("companyname"));
        }
        assertEquals("Li Lei lilei@x.com 138", sent.get(0).get("receivername") + " " + sent.get(0).get("email") + " " + sent.get(0).get("phone"));
        // Han Mei's empty phone leaves a trailing space in the joined text.
        assertEquals("Han Mei hm@x.com ", sent.get(1).get("receivername") + " " + sent.get(1).get("email") + " " + sent.get(1).get("phone"));
        // The operation text names the chosen channels in the order given: e-mail, then SMS.
        assertEquals("sendNotice Tester给候选人Han Mei通过邮件、短信发通知。", records.get(1).getOpnumber() + " " + records.get(1).getOprtext());
    }

    @Test
    void inviteCandidatesToUpdateResumes() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.INVITE_UPDATE_RESUME, TWO, CfmMsgChannel.EMAIL);
        assertTrue(dialog.sender.send(dialog.view));
        for (Map<String, Object> message : dialog.sent()) {
            Map<String, Object> variables = (Map<String, Object>) message.get("variables");
            String url = (String) variables.get("resumeurl");
            // The token follows "formId=tstpm_srrsmupdatemain&id=", which is 7 + 21 + 4 = 32
            // characters. Its cache entry points at the candidate the message is about.
            JSONObject cached = JSON.parseObject(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                    .get("token_cache_" + url.substring(url.indexOf("formId=tstpm_srrsmupdatemain&id=") + 32)));
            assertEquals(variables.get("bizobj") + " stdrsm", cached.get("objId") + " " + cached.get("objtype"));
        }
        OprecordMessageModel record = dialog.opRecords().get(1);
        assertEquals("inviteUpdateResume Tester通过邮件邀请候选人Han Mei更新简历。", record.getOpnumber() + " " + record.getOprtext());
    }

    @Test
    void inviteCandidatesToDeliverResumes() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.INVITE_DELIVERY_RESUME,
                SendMessageDialog.recipients(11L, "Li Lei", "138", "lilei@x.com", 12L, "Han Mei", "139", "hm@x.com"), CfmMsgChannel.SMS);
        // A position URL put into the params before sending is carried into every message.
        dialog.params().put("positionurl", "http://hr.test/position?id=51");
        assertTrue(dialog.sender.send(dialog.view));
        assertEquals(2, dialog.sent().size());
        for (Map<String, Object> message : dialog.sent()) {
            assertEquals("http://hr.test/position?id=51", ((Map<String, Object>) message.get("variables")).get("positionurl"));
            assertEquals("", message.get("email"), "the e-mail channel was not chosen");
        }
        OprecordMessageModel record = dialog.opRecords().get(0);
        assertEquals("inviteSendResume Tester通过短信邀请候选人Li Lei投递简历。", record.getOpnumber() + " " + record.getOprtext());
    }

    @Test
    void sendNeedsRecipientsWithAnAddress() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.SEND_NOTIFICATION, TWO, CfmMsgChannel.EMAIL);
        dialog.recipients.getPageCache().put("recipients", "[]");
        // An empty recipient list still sends successfully but produces no messages or records.
        assertTrue(dialog.sender.send(dialog.view));
        assertTrue(dialog.sent().isEmpty() && dialog.opRecords().isEmpty());

        // only e-mail is chosen: Li Lei, with a phone alone, gets nothing, Han Mei gets hers
        dialog.recipients.getPageCache().put("recipients", SendMessageDialog.recipients(11L, "Li Lei", "138", "", 12L, "Han Mei", "", "hm@x.com"));
        assertTrue(dialog.sender.send(dialog.view));
        assertEquals(1, dialog.sent().size());
        assertEquals("Han Mei", dialog.sent().get(0).get("receivername"));

        dialog.recipients.getPageCache().put("recipients", SendMessageDialog.recipients(11L, "Li Lei", "138", ""));
        // The only recipient has no address on the chosen channel, so send fails and the outbox
        // stays at one message.
        assertFalse(dialog.sender.send(dialog.view));
        assertEquals(1, dialog.sent().size());
    }
}
