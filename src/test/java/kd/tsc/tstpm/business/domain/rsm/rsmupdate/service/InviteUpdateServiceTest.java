/*
 * Exercises the invitation dialog's service functions against the test store. The link tests build
 * a link with a fresh token, cached under a key derived from that token. The submit tests run the
 * pre-submit checks on the resume, its application file and the addresses that the chosen channels
 * need. The close test checks that confirmation is asked only once the message page was edited.
 * Each test starts from a freshly applied candidate: the resume is reloaded from the store and
 * opened in the invite dialog, and the embedded message page is kept in a field so that channels
 * can be chosen on it. Dialog side effects are read back as calls recorded on the test form view.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsrbd.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class InviteUpdateServiceTest extends StoreTestBase {
    private DynamicObject rsm;
    private FormView dialog;
    private FormView template;

    /**
     * Setup order matters: the resume id comes from the application, the resume is loaded from the
     * store, the dialog is built on that resume, and the message page is taken from that dialog.
     */
    @BeforeEach
    void openDialog() {
        DynamicObject position = InviteTestData.position("Java", "A");
        long rsmId = InviteTestData.apply("Li Lei", "13800000001", "li@example.com", position).getRsmId();
        rsm = load("tstpm_srrsm", rsmId);
        dialog = InviteTestData.inviteDialog(rsm, null);
        template = InviteTestData.template(dialog);
    }

    @Test
    void aLinkCarriesANewTokenWhoseCacheEntryHoldsTheObject() {
        // The link is expected to carry this account id as accountId and to start with this
        // context path.
        RequestContext.get().setAccountId("acct1");
        RequestContext.get().setClientFullContextPath("https://hr.example.com/ierp/");
        Map<String, Object> extra = Collections.singletonMap("bizkey", "b1");
        String first = InviteUpdateService.getRsmUpdateLink(rsm.getLong("id"), "rsm", "tstpm_srrsmupdatemain", extra);
        // Two calls with the same arguments show that each link gets its own token.
        String second = InviteUpdateService.getRsmUpdateLink(rsm.getLong("id"), "rsm", "tstpm_srrsmupdatemain", extra);

        Map<String, Object> query = InviteTestData.queryParams(first);
        assertTrue(first.startsWith("https://hr.example.com/ierp/?"));
        assertEquals("guest", query.get("userId"));
        assertEquals("acct1", query.get("accountId"));
        assertEquals("tstpm_srrsmupdatemain", query.get("formId"));
        String token = (String) query.get("id");
        // Only URL-safe characters are accepted, so the token needs no encoding in the query
        // string.
        assertTrue(token.matches("[A-Za-z0-9_-]+"), "the token goes into the link as it is");
        assertNotEquals(token, InviteTestData.queryParams(second).get("id"));
        // The cache entry is a JSON string under the key derived from the token. It carries the
        // object id and type, updatestatus "0", each extra entry such as bizkey, and the send
        // time.
        JSONObject cached = JSON.parseObject(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .get(InviteUpdateService.getTokenCacheKey(token)));
        assertEquals(rsm.getLong("id"), cached.getLongValue("objId"));
        assertEquals("rsm", cached.getString("objtype"));
        assertEquals("0", cached.getString("updatestatus"));
        assertEquals("b1", cached.getString("bizkey"));
        // The one-minute window only proves that sendtime was set when the link was made, not an
        // exact value.
        assertTrue(System.currentTimeMillis() - cached.getLongValue("sendtime") < 60_000L);
    }

    @Test
    void submittingChecksTheResumeItsAppFileAndTheAddressesOfTheChosenChannels() {
        // The name is blanked first; the check is expected to fill it again from the stored
        // resume.
        dialog.getModel().setValue("fullname", "");
        // With no channel chosen on the message page, the check passes without looking at any
        // address.
        assertTrue(InviteUpdateService.beforeSubmitDoOpCheck(dialog), "no channel chosen");
        assertEquals("Li Lei", dialog.getModel().getValue("fullname"));
        template.getModel().setValue("msgchannellist", InviteTestData.EMAIL_CHANNEL + "," + InviteTestData.SMS_CHANNEL);
        assertTrue(InviteUpdateService.beforeSubmitDoOpCheck(dialog));

        // The stored resume is changed, not the dialog model, so the check must read the resume
        // from the store on each call.
        rsm.set("email", "li.example.com");
        update(rsm);
        assertFalse(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        template.getModel().setValue("msgchannellist", InviteTestData.SMS_CHANNEL);
        // With SMS as the only channel, the bad email no longer fails the check.
        assertTrue(InviteUpdateService.beforeSubmitDoOpCheck(dialog), "the SMS channel needs only the phone");
        rsm.set("phone", "1380000");
        update(rsm);
        assertFalse(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        template.getModel().setValue("msgchannellist", InviteTestData.EMAIL_CHANNEL + "," + InviteTestData.SMS_CHANNEL);
        // Tips accumulate across calls. The first came from the failure with the bad email, the
        // second from the SMS-only failure with the bad phone, and the third comes from this call,
        // with both addresses bad and both channels chosen.
        assertFalse(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        assertEquals(String.format(RsmAnalysisKDString.errorCEmail(), "Li Lei"), tip(0));
        assertEquals(String.format(RsmAnalysisKDString.errorCPhone(), "Li Lei"), tip(1));
        assertEquals(String.format(RsmAnalysisKDString.errorCPhoneEmail(), "Li Lei"), tip(2));

        DynamicObject appFile = load("tspr_appfile", rsm.getLong("appfile"));
        // Changing the application file's status makes the check report that the data has changed.
        appFile.set("filestatus", "B");
        update(appFile);
        assertFalse(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        assertEquals(SrRsmKDString.dataIsChange(), tip(3));

        // An object id with no stored resume gives the candidate-not-exist tip.
        dialog.getModel().setValue("objId", rsm.getLong("id") + 1000L);
        assertFalse(InviteUpdateService.beforeSubmitDoOpCheck(dialog));
        assertEquals(SrRsmKDString.candidateNotExist(), tip(4));
    }

    @Test
    void closingAsksToConfirmOnlyAfterTheMessageWasEdited() {
        // The listener is only passed through; the test checks that it reaches the confirm call
        // unchanged.
        ConfirmCallBackListener listener = new ConfirmCallBackListener("closeconfirm", null);
        // An untouched message page lets the dialog close without any confirm box.
        assertTrue(InviteUpdateService.beforeCloseDoOpCheck(dialog, listener));
        assertTrue(dialog.getRecords("confirm").isEmpty());

        template.getModel().setValue("msgchannellist", InviteTestData.EMAIL_CHANNEL);
        assertFalse(InviteUpdateService.beforeCloseDoOpCheck(dialog, listener));
        FormView.Record confirm = dialog.getRecords("confirm").get(0);
        // Argument 1 of the confirm is the message text, which must contain the message page's
        // change description; argument 4 is the listener.
        assertTrue(((String) confirm.getArgs()[1]).contains(template.getModel().getChangeDesc()));
        assertEquals(listener, confirm.getArgs()[4]);
    }

    /**
     * Returns the text of the tip notification at the given index, counted over every tip recorded
     * on the dialog during the test.
     */
    private String tip(int index) {
        return dialog.getRecords("tipNotification").get(index).getText();
    }
}
