/*
 * Drives the full invitation send. Setup builds a link for a fresh resume, opens the invite dialog
 * with message-page parameters prepared from the resume and that link, and chooses email and SMS
 * on the embedded page. One test follows a successful send through the message channel outbox, the
 * token cache entry behind the sent link, the commit message and a single operation record on the
 * application file. The other test removes every address and expects an error notification naming
 * the candidate, with nothing sent or recorded.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageTypes;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.msgchannel.MessageChannelService;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class RsmInviteUpdateServiceTest extends StoreTestBase {
    private DynamicObject rsm;
    private FormView dialog;
    private FormView template;

    @BeforeEach
    void openDialog() {
        // The account and context path are set before the link is built below, because the link
        // takes its prefix and account from the request context.
        RequestContext.get().setAccountId("2001acct");
        RequestContext.get().setClientFullContextPath("https://hr.example.com/ierp/");
        DynamicObject position = InviteTestData.position("Java", "A");
        // The phone carries an area-code prefix so the message parameters can be checked for the
        // bare number.
        long rsmId = InviteTestData.apply("Li Lei", "86-13800000001", "li@example.com", position).getRsmId();
        rsm = load("tstpm_srrsm", rsmId);

        // the HR's dialog: its plugin fills the model, makes the link and embeds the message page
        String url = InviteUpdateService.getRsmUpdateLink(rsmId, "rsm", "tstpm_srrsmupdatemain", new JSONObject());
        // The prepared parameters become the dialog's show parameters, and the embedded message
        // page reads them as its custom params.
        dialog = InviteTestData.inviteDialog(rsm, RsmInviteUpdateService.initOpenMsgTempFormParams(rsm, url));
        template = InviteTestData.template(dialog);
        // Both channels are chosen so that a send goes to both the email and the phone.
        template.getModel().setValue("msgchannellist", InviteTestData.EMAIL_CHANNEL + "," + InviteTestData.SMS_CHANNEL);
    }

    @Test
    void theInvitationSendsTheLinkToTheCandidateAndRecordsItOnTheAppFile() {
        assertEquals("rsm", dialog.getModel().getValue("objtype"));
        assertEquals(rsm.getLong("id"), dialog.getModel().getDataEntity().getLong("objId"));
        Map<String, Object> params = template.getFormShowParameter().getCustomParams();
        // The scene id ties the message page to the resume-update scene; the company and position
        // names fill the message variables.
        assertEquals(CfgMsgScenes.RSM_UPDATE_RESUME.getBaseDataId(), params.get("msgSceneType"));
        assertEquals("Head Office", params.get("companyname"));
        assertEquals("Java", params.get("positionname"));
        assertEquals("13800000001", params.get("phone"), "the area code is cut off");

        // Both addresses are valid here, so the pre-submit check passes before the send.
        assertTrue(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        RsmInviteUpdateService.submitAndSendEmail(dialog, null);

        List<Map<String, Object>> outbox = MessageChannelService.getOutbox();
        // Only the last outbox entry is read, so entries left by earlier sends do not matter.
        Map<String, Object> sent = outbox.get(outbox.size() - 1);
        assertEquals("sendmessage", sent.get("operation"));
        assertEquals("Li Lei", sent.get("receivername"));
        assertEquals("li@example.com 13800000001", sent.get("email") + " " + sent.get("phone"));
        // The link travels in the resumeurl variable, and its id parameter must still lead to the
        // cache entry for the same resume.
        String url = (String) ((Map<?, ?>) sent.get("variables")).get("resumeurl");
        String token = (String) InviteTestData.queryParams(url).get("id");
        JSONObject cached = JSON.parseObject(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .get(InviteUpdateService.getTokenCacheKey(token)));
        assertEquals(rsm.getLong("id"), cached.getLongValue("objId"), "the token in the sent link finds its cache entry");

        FormView.Record shown = dialog.getRecords("message").get(0);
        assertEquals(SrRsmKDString.sendSuccess(), shown.getText());
        assertEquals(MessageTypes.Commit, shown.getArgs()[1]);
        // Exactly one operation record is written for the application file, with operation number
        // invitersmupdate.
        DynamicObject[] records = new HRBaseServiceHelper("tspr_appfileoprecord")
                .query(new QFilter[]{new QFilter("appfile", "=", rsm.getLong("appfile"))});
        assertEquals(1, records.length);
        assertEquals("invitersmupdate", records[0].getString("opnumber"));
    }

    @Test
    void aFailedSendIsShownAsAnErrorAndRecordsNothing() {
        // Both addresses are cleared in the store, not only in the dialog.
        update(rsm, "phone", "", "email", "");
        // the HR takes the instant message to himself off the message page: the candidate has no address left
        template.getFormShowParameter().getCustomParams().remove("yunzhijia");
        // The outbox size is taken now so the test can show that the failed send added nothing.
        int sentBefore = MessageChannelService.getOutbox().size();

        RsmInviteUpdateService.submitAndSendEmail(dialog, null);

        assertEquals(sentBefore, MessageChannelService.getOutbox().size());
        // The failure produces one error notification naming the candidate, and neither a success
        // notification nor a commit message.
        assertEquals(1, dialog.getRecords("errorNotification").size());
        assertTrue(dialog.getRecords("errorNotification").get(0).getText().contains("Li Lei"));
        assertTrue(dialog.getRecords("successNotification").isEmpty());
        assertTrue(dialog.getRecords("message").isEmpty());
        // An empty filter array queries every operation record, so the test requires that none
        // exist at all.
        assertEquals(0, new HRBaseServiceHelper("tspr_appfileoprecord").query(new QFilter[0]).length);
    }
}
