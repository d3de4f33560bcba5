/*
 * Runs the RsmApiService intake entry points against stored data. The entry points are mailed
 * resumes matched to positions by keyword rules, a resume delivered to one position through a
 * channel, and publishing a resume and its candidate to AI labelling. Each test creates its
 * positions and rules through SaveJobSupport, which is set up again before every test. It calls
 * the service, then calls awaitAfterTransWork before it loads the resulting resumes, deliveries
 * and application files. The labelling test counts messages before and after each publish, so its
 * checks cover only what that call added.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.aiLabelMessages;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.mail;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.position;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.query;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.resumeBo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.EveryRecruitAddRsmInVo;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

class RsmApiServiceTest extends StoreTestBase {
    /**
     * One education row and one work row, so each resume saved from this mail is expected to keep
     * exactly one of each.
     */
    private static final String HAN_MEI = "{\"fullname\":\"Han Mei\",\"phone\":\"13900000002\","
            + "\"eduexp\":[{\"startdate\":\"2008-09-01\",\"endingdate\":\"2012-06-30\"}],"
            + "\"workexp\":[{\"startdate\":\"2012-09-01\",\"endingdate\":\"2016-06-30\"}]}";

    @BeforeEach
    void setUpData() {
        SaveJobSupport.setUp();
    }

    @Test
    void mailedResumesAreSavedOncePerMatchedPosition() {
        DynamicObject java = position("Java");
        DynamicObject backend = position("Backend");
        // Distribution mode "1" with one keyword. The second rule lists two keywords separated by
        // 、.
        save("tspr_posrsmrule", "position", java.getLong("id"), "distrimode", "1", "keyword", "Java");
        save("tspr_posrsmrule", "position", backend.getLong("id"), "distrimode", "1", "keyword", "Java、Xi'an");
        // This mail carries both words, so it satisfies both rules. The mail named unmatched
        // carries neither, and unreadable carries only one.
        MailRsmAnalysis matched = mail(HAN_MEI, "Java", "Xi'an", null);
        MailRsmAnalysis unmatched = mail("{\"fullname\":\"Lin Tao\",\"phone\":\"13700000003\"}", "Cook", null, null);
        MailRsmAnalysis unreadable = mail(HAN_MEI, "Java", null, null);
        // Appending to the URL points the mail at a file that does not exist, so that mail cannot
        // be read.
        unreadable.setUrl(unreadable.getUrl() + ".missing");

        // One call takes all three mails, and each mail's outcome is written back onto its own
        // MailRsmAnalysis object.
        RsmApiService.getInstance().mailAddRsm(Arrays.asList(matched, unmatched, unreadable));
        awaitAfterTransWork();

        assertEquals("100", matched.getErrorCode());
        List<Long> rsmIds = matched.getRmsIdList();
        assertEquals(2, rsmIds.size());
        DynamicObject first = load("tstpm_srrsm", rsmIds.get(0));
        DynamicObject second = load("tstpm_srrsm", rsmIds.get(1));
        // Both resumes belong to one candidate, yet each has its own number.
        assertEquals(first.getLong("stdrsm"), second.getLong("stdrsm"), "one candidate");
        assertNotEquals(first.getString("number"), second.getString("number"));
        for (long rsmId : rsmIds) {
            assertEquals(1, query("tstpm_srrsmeduexp", new QFilter("rsm", "=", rsmId)).length, "each resume keeps its rows");
            assertEquals(1, query("tstpm_srrsmworkexp", new QFilter("rsm", "=", rsmId)).length);
            DynamicObject delivery = load("tstpm_srrdelivery", load("tstpm_srrsm", rsmId).getLong("delivery_id"));
            // Both deliveries are assigned and carry the same post name, including the one on the
            // Backend position.
            assertEquals("1", delivery.getString("assignstatus"));
            assertEquals("Java", delivery.getString("postposition"));
        }
        assertEquals(java.getLong("id"), load("tspr_appfile", first.getLong("appfile_id")).getLong("position_id"));
        assertEquals(backend.getLong("id"), load("tspr_appfile", second.getLong("appfile_id")).getLong("position_id"));

        // A mail that matches no rule is still saved, with code "100", but with no application
        // file, an unassigned delivery and source "1".
        assertEquals("100", unmatched.getErrorCode());
        DynamicObject unassigned = load("tstpm_srrsm", unmatched.getRmsIdList().get(0));
        assertEquals(0L, unassigned.getLong("appfile_id"));
        assertEquals("0", load("tstpm_srrdelivery", unassigned.getLong("delivery_id")).getString("assignstatus"));
        assertEquals("1", unassigned.getString("rsmsource"));

        // The unreadable mail gets code "101" and no ids. The total of 3 resumes is the two
        // matched ones plus the unassigned one.
        assertEquals("101", unreadable.getErrorCode());
        assertNull(unreadable.getRmsIdList());
        assertEquals(3, query("tstpm_srrsm").length);
    }

    @Test
    void aChannelResumeIsSavedOnItsPositionOnce() {
        DynamicObject java = position("Java");
        // Both calls send a resume with the same name and phone on the same position, so the
        // second is a repeat delivery of one candidate.
        SaveCandidateResult result = RsmApiService.getInstance().everyRecruitAddRsm(channelResume(java));
        SaveCandidateResult repeat = RsmApiService.getInstance().everyRecruitAddRsm(channelResume(java));
        awaitAfterTransWork();

        assertTrue(result.isSuccess());
        DynamicObject rsm = load("tstpm_srrsm", result.getRsmId());
        // A channel resume gets source "4", and its delivery is expected to hold these fixed
        // channel ids.
        assertEquals("4", rsm.getString("rsmsource"));
        DynamicObject delivery = load("tstpm_srrdelivery", rsm.getLong("delivery_id"));
        assertEquals(1050L, delivery.getLong("recruchnlmedia_id"));
        assertEquals(1040L, delivery.getLong("appmthd_id"));
        assertEquals(1030L, delivery.getLong("resacqmthd_id"));
        assertEquals(1170L, delivery.getLong("recruchnlnm_id"));
        assertEquals("1", delivery.getString("assignstatus"));
        assertEquals(java.getLong("id"), load("tspr_appfile", result.getAppFileId()).getLong("position_id"));
        // The repeat fails and adds no second application file.
        assertFalse(repeat.isSuccess(), "the same candidate cannot deliver to the position twice");
        assertEquals(1, query("tspr_appfile").length);
    }

    @Test
    void aResumeAndItsCandidateGoToAiLabelling() {
        DynamicObject java = position("Java");
        // Saves a resume with its candidate on the position, as a referee-type resume.
        SaveCandidateResult saved = new AddResumeHandleService().handle(resumeBo("Li Lei", "13800000001", "4"), java,
                Boolean.FALSE, ResumeTypeEnum.REFEREE);
        awaitAfterTransWork();
        // Candidate messages are looked up by the candidate's sourcevid. They are counted before
        // the publish so the checks see only what it adds.
        long version = load("tstpm_stdrsm", saved.getStdRsmId()).getLong("sourcevid");
        int before = aiLabelMessages(version).size();

        RsmApiService.publishRsmMsgToAILabel(saved.getRsmId());

        Map<?, ?> rsmMessage = last(aiLabelMessages(saved.getRsmId()));
        // The resume message and the candidate message are told apart by their tagobjtypeid
        // values.
        assertEquals(1020L, rsmMessage.get("tagobjtypeid"));
        List<Map<?, ?>> stdMessages = aiLabelMessages(version);
        assertEquals(before + 1, stdMessages.size());
        assertEquals(1030L, last(stdMessages).get("tagobjtypeid"));
        // The candidate message's data is a JSON string whose educations array holds the one
        // education row of the saved resume.
        assertEquals(1, JSON.parseObject((String) last(stdMessages).get("data")).getJSONArray("educations").size());
        DynamicObject event = query("tstpm_busieventreltpl", new QFilter("boid", "=", saved.getStdRsmId()))[0];
        // The candidate message's version is the id of the event row found by the candidate's id.
        assertEquals(event.getLong("id"), last(stdMessages).get("version"));

        // With the event's status set to "2", a second publish still sends the resume message but
        // no candidate message.
        update(event, "status", "2");
        int rsmMessages = aiLabelMessages(saved.getRsmId()).size();
        RsmApiService.publishRsmMsgToAILabel(saved.getRsmId());
        assertEquals(rsmMessages + 1, aiLabelMessages(saved.getRsmId()).size());
        assertEquals(before + 1, aiLabelMessages(version).size(), "no pending event, no candidate message");
    }

    /**
     * Each call makes a resume row with a fresh id but the same name and phone, and that is what
     * makes the second delivery a repeat.
     */
    private static EveryRecruitAddRsmInVo channelResume(DynamicObject position) {
        DynamicObject rsm = RsmJobData.row("tstpm_srrsm", "id", ID.genLongId(), "fullname", "Wang Fang", "phone", "13600000004");
        EveryRecruitAddRsmInVo inVo = new EveryRecruitAddRsmInVo();
        inVo.setResumeBo(new AppResumeBo(rsm));
        inVo.setPositionId(position.getLong("id"));
        return inVo;
    }

    /**
     * Returns the newest message. An empty list throws, because get(-1) is out of range.
     */
    private static Map<?, ?> last(List<Map<?, ?>> messages) {
        return messages.get(messages.size() - 1);
    }
}
