/*
 * Tests AddResumeHandleService, which saves an incoming resume together with its candidate, app
 * file and delivery. Each case builds a resume with SaveJobSupport.resumeBo from a name, a phone
 * and a code, calls one of the service's entry points, waits for the after-transaction work and
 * reads the rows back. The cases cover finding a candidate by phone or by third-party id and
 * refusing repeat deliveries. They also cover a path that leaves the candidate unchanged, files
 * and ids sent by an outside system, and splitting one mailed resume over several positions.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.aiLabelMessages;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.position;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.query;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.resumeBo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class AddResumeHandleServiceTest extends StoreTestBase {
    /**
     * Every resume in these tests uses this phone, which is how later resumes find the candidate
     * made by the first.
     */
    private static final String PHONE = "13800000001";
    private final AddResumeHandleService service = new AddResumeHandleService();

    @BeforeEach
    void setUpData() {
        SaveJobSupport.setUp();
    }

    /**
     * Two resumes with the same phone go to Java and then to Go; the second reuses the first's
     * candidate and updates it.
     */
    @Test
    void handleSavesTheResumeAgainstANewOrAFoundCandidateAndRunsTheAfterWork() {
        DynamicObject java = position("Java");
        DynamicObject go = position("Go");

        SaveCandidateResult first = service.handle(resumeBo("Li Lei", PHONE, "4"), java, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        awaitAfterTransWork();
        AppResumeBo secondBo = resumeBo("Li Lei", PHONE, "4");
        // The second resume adds an email so that the candidate's update from it can be observed.
        secondBo.getRsm().set("email", "li@example.com");
        SaveCandidateResult second = service.handle(secondBo, go, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        awaitAfterTransWork();

        assertTrue(first.isSuccess() && second.isSuccess());
        assertEquals(SrRsmKDString.submitSuccess(), first.getMessage());
        long candidateId = first.getStdRsmId();
        assertEquals(candidateId, second.getStdRsmId().longValue(), "the second resume finds the candidate by phone");
        DynamicObject candidate = load("tstpm_stdrsm", candidateId);
        assertEquals(candidateId, candidate.getLong("mid"), "the candidate id is the head id");
        assertEquals("li@example.com", candidate.getString("email"), "the candidate is updated from the second resume");
        // lastposition and lastappfile follow the later delivery, the one to Go.
        assertEquals(go.getLong("id"), candidate.getLong("lastposition"));
        assertEquals(second.getAppFileId().longValue(), candidate.getLong("lastappfile"));

        // The first resume, its app file and its delivery point at each other: the resume to the
        // candidate and app file, the app file to the candidate, position, resume and delivery.
        DynamicObject rsm = load("tstpm_srrsm", first.getRsmId());
        assertEquals(candidateId, rsm.getLong("stdrsm"));
        assertEquals(first.getAppFileId().longValue(), rsm.getLong("appfile_id"));
        assertEquals(1, query("tstpm_srrsmeduexp", new QFilter("rsm", "=", first.getRsmId())).length);
        DynamicObject appFile = load("tspr_appfile", first.getAppFileId());
        assertEquals(candidateId, appFile.getLong("stdrsm_id"));
        assertEquals(java.getLong("id"), appFile.getLong("position_id"));
        assertEquals(first.getRsmId().longValue(), appFile.getLong("appres_id"));
        assertEquals(rsm.getLong("delivery_id"), appFile.getLong("deliveryrec_id"));

        // Each position counts one candidate, and each saved resume has queued one AI label
        // message once the after work has run.
        assertEquals(1L, load("tspr_position", java.getLong("id")).getLong("candidatenum"));
        assertEquals(1L, load("tspr_position", go.getLong("id")).getLong("candidatenum"));
        assertEquals(1, aiLabelMessages(first.getRsmId()).size());
        assertEquals(1, aiLabelMessages(second.getRsmId()).size());
    }

    /**
     * After the first app file is set to filestatus B, a second referee resume for the same
     * position is refused with submitFailRepeat and names the existing app file, while an email
     * resume is accepted onto it.
     */
    @Test
    void aRepeatedDeliveryIsRefusedUnlessItCameByMail() {
        DynamicObject java = position("Java");
        SaveCandidateResult first = service.handle(resumeBo("Li Lei", PHONE, "4"), java, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        awaitAfterTransWork();
        update(load("tspr_appfile", first.getAppFileId()), "filestatus", "B");

        SaveCandidateResult repeat = service.handle(resumeBo("Li Lei", PHONE, "4"), java, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        assertFalse(repeat.isSuccess());
        assertEquals(SrRsmKDString.submitFailRepeat(), repeat.getMessage());
        assertEquals(first.getAppFileId(), repeat.getAppFileId());
        assertNull(load("tstpm_srrsm", repeat.getRsmId()), "a refused resume is not saved");

        // The mailed resume uses code 1 and type EMAIL; it joins the existing app file and becomes
        // its current resume through appres.
        SaveCandidateResult mailed = service.handle(resumeBo("Li Lei", PHONE, "1"), java, Boolean.TRUE, ResumeTypeEnum.EMAIL);
        assertTrue(mailed.isSuccess());
        assertEquals(first.getAppFileId(), mailed.getAppFileId());
        DynamicObject mailedRsm = load("tstpm_srrsm", mailed.getRsmId());
        assertEquals(first.getAppFileId().longValue(), mailedRsm.getLong("appfile_id"), "the mailed repeat joins the app file");
        assertEquals(mailed.getRsmId().longValue(), load("tspr_appfile", first.getAppFileId()).getLong("appres_id"));
        DynamicObject firstDelivery = load("tstpm_srrdelivery", load("tstpm_srrsm", first.getRsmId()).getLong("delivery_id"));
        assertFalse(firstDelivery.getBoolean("isfiledisplay"), "only the latest delivery of the app file is shown");
        // No second app file is created by the mailed repeat.
        assertEquals(1, query("tspr_appfile").length);
        // eliminatetype is checked only after awaitAfterTransWork, so the value 3 comes from the
        // work run after the save.
        awaitAfterTransWork();
        assertEquals("3", load("tspr_appfile", first.getAppFileId()).getString("eliminatetype"), "eliminated again");
    }

    /**
     * handleNoUpdateStdRsm takes the candidate id already set on the resume and adds an app file
     * for Go without writing a candidate version; a second call for the same candidate and
     * position is refused and saves nothing.
     */
    @Test
    void handleNoUpdateStdRsmAddsAnAppFileAndLeavesTheCandidate() {
        DynamicObject java = position("Java");
        DynamicObject go = position("Go");
        long candidateId = service.handle(resumeBo("Li Lei", PHONE, "4"), java, Boolean.TRUE, ResumeTypeEnum.REFEREE).getStdRsmId();
        awaitAfterTransWork();
        // Counting stdrsm rows before and after shows that no version row is added.
        int versions = query("tstpm_stdrsm").length;

        AppResumeBo bo = resumeBo("Li Lei (pool)", PHONE, "3");
        bo.getRsm().set("stdrsm", candidateId);
        SaveCandidateResult result = service.handleNoUpdateStdRsm(bo, go, Boolean.FALSE);
        AppResumeBo repeatBo = resumeBo("Li Lei (pool)", PHONE, "3");
        repeatBo.getRsm().set("stdrsm", candidateId);
        SaveCandidateResult repeat = service.handleNoUpdateStdRsm(repeatBo, go, Boolean.FALSE);
        awaitAfterTransWork();

        assertTrue(result.isSuccess());
        assertEquals(candidateId, load("tspr_appfile", result.getAppFileId()).getLong("stdrsm_id"));
        assertEquals(result.getAppFileId().longValue(), load("tstpm_srrsm", result.getRsmId()).getLong("appfile_id"));
        assertEquals(versions, query("tstpm_stdrsm").length, "the candidate gets no new version");
        // The name "Li Lei (pool)" on the new resume is not copied to the candidate.
        assertEquals("Li Lei", load("tstpm_stdrsm", candidateId).getString("fullname"));
        assertFalse(repeat.isSuccess());
        assertNull(load("tstpm_srrsm", repeat.getRsmId()));
        // The refused repeat leaves Go's candidate count at 1.
        assertEquals(1L, load("tspr_position", go.getLong("id")).getLong("candidatenum"));
    }

    /**
     * newCandidate with third-party ids and an otherInfo map: orgId becomes the app file's admin
     * org, and the interviewInfo entry with a feedback URL yields an interview evaluation with an
     * attached file.
     */
    @Test
    void anOutsideSystemCreatesAndUpdatesACandidateWithItsFiles() {
        DynamicObject java = position("Java");
        // A user and a message record tie TP-APP-1 to the operator's mail, which is how the app
        // file's creator resolves to user 1002.
        save("bos_user", "id", 1002L, "name", "Operator", "email", "op@example.com");
        save("bos_org", "id", 2002L, "name", "Branch");
        save("tsrsc_atsmsgrecord", "tpdataid", "TP-APP-1", "operatormail", "op@example.com");
        AppResumeBo bo = thirdParty(resumeBo("Li Lei", PHONE, "2"));
        // resumestoadd starts as the URI of a temp file; after save it holds a store path built
        // from the resume id, the name and a fixed suffix.
        bo.getRsm().set("resumestoadd", SaveJobSupport.file(".docx", "resume").toUri().toString());
        Map<String, Object> interview = new HashMap<>();
        // The feedback URL has a query string after the file URI; the saved attachment name still
        // ends in .pdf, as checked below.
        interview.put("interviewFeedbackUrl", SaveJobSupport.file(".pdf", "evaluation").toUri() + "?id=7&tamp=5");
        Map<String, Object> otherInfo = new HashMap<>();
        otherInfo.put("orgId", ORG_ID);
        otherInfo.put("interviewInfo", Collections.singletonList(interview));

        SaveCandidateResult created = service.newCandidate(bo, java, Boolean.TRUE, ResumeTypeEnum.REFEREE, otherInfo);
        // The two attachment rows are polled for until both exist, before the after-work wait and
        // the checks.
        SaveJobSupport.await(() -> query("bos_attachment").length == 2);
        awaitAfterTransWork();

        assertTrue(created.isSuccess());
        assertEquals("TP-STD-1", load("tstpm_stdrsm", created.getStdRsmId()).getString("tpdataid"));
        DynamicObject appFile = load("tspr_appfile", created.getAppFileId());
        assertEquals("TP-APP-1", appFile.getString("tpdataid"));
        // pindex takes the third-party app file id.
        assertEquals("TP-APP-1", appFile.getString("pindex"));
        assertEquals(ORG_ID, appFile.getLong("adminorg_id"));
        assertEquals(1002L, appFile.getLong("creator_id"), "the creator is the user of the operator's mail");
        assertEquals("/tstpm/tstpm_rsm/" + created.getRsmId() + "/Li Lei_原始简历.docx",
                load("tstpm_srrsm", created.getRsmId()).getString("resumestoadd"));
        DynamicObject evaluation = query("tspr_intveval")[0];
        assertEquals(created.getAppFileId().longValue(), evaluation.getLong("appfile_id"));
        assertEquals("/tspr/tspr_intveval/" + evaluation.getLong("id") + "/Li Lei_面试评价.pdf",
                query("bos_attachment", new QFilter("FBillType", "=", "tspr_intveval"))[0].getString("FFileId"));

        // updateCandidate gets the candidate and app file ids on the resume plus a different
        // orgId; it moves the same app file to that org, makes the new resume current and updates
        // the candidate's email.
        AppResumeBo update = thirdParty(resumeBo("Li Lei", PHONE, "2"));
        update.getRsm().set("email", "li@example.com");
        update.getRsm().set("stdrsm", created.getStdRsmId());
        update.getRsm().set("appfile", created.getAppFileId());
        Map<String, Object> branch = new HashMap<>();
        branch.put("orgId", 2002L);
        SaveCandidateResult updated = service.updateCandidate(update, java, Boolean.TRUE, ResumeTypeEnum.REFEREE, branch);
        awaitAfterTransWork();

        assertTrue(updated.isSuccess());
        assertEquals(created.getAppFileId(), updated.getAppFileId());
        assertEquals(2002L, load("tspr_appfile", created.getAppFileId()).getLong("adminorg_id"));
        assertEquals(updated.getRsmId().longValue(), load("tspr_appfile", created.getAppFileId()).getLong("appres_id"));
        assertEquals("li@example.com", load("tstpm_stdrsm", created.getStdRsmId()).getString("email"));
    }

    /**
     * pindex is kept once per value: after the first app file is set to B and the same third-party
     * app id applies again, the old app file's pindex becomes its own id, which frees TP-APP-1 for
     * the new app file.
     */
    @Test
    void aThirdPartyApplicationAfterAnEliminationKeepsEveryPindexOnce() {
        DynamicObject java = position("Java");
        Map<String, Object> otherInfo = Collections.singletonMap("orgId", ORG_ID);
        SaveCandidateResult first = service.newCandidate(thirdParty(resumeBo("Li Lei", PHONE, "2")), java, Boolean.FALSE,
                ResumeTypeEnum.REFEREE, otherInfo);
        awaitAfterTransWork();
        update(load("tspr_appfile", first.getAppFileId()), "filestatus", "B");

        SaveCandidateResult again = service.newCandidate(thirdParty(resumeBo("Li Lei", PHONE, "2")), java, Boolean.FALSE,
                ResumeTypeEnum.REFEREE, otherInfo);
        awaitAfterTransWork();

        assertEquals(first.getStdRsmId(), again.getStdRsmId(), "the candidate is found by its third-party id");
        assertEquals(String.valueOf(first.getAppFileId()), load("tspr_appfile", first.getAppFileId()).getString("pindex"));
        assertEquals("TP-APP-1", load("tspr_appfile", again.getAppFileId()).getString("pindex"));
    }

    /**
     * handleUnAllocatedRsm splits one mailed resume over the positions in the order given: Go
     * keeps the mailed resume and Java gets a new one with its own work experience row, both under
     * one candidate.
     */
    @Test
    void anUnallocatedResumeIsSavedOncePerPositionInOrder() {
        DynamicObject java = position("Java");
        DynamicObject go = position("Go");
        MailRsmAnalysis mail = SaveJobSupport.mail("{\"fullname\":\"Han Mei\",\"phone\":\"13900000002\","
                + "\"workexp\":[{\"startdate\":\"2012-09-01\",\"endingdate\":\"2016-06-30\"}]}", "Cook", null, null);
        RsmApiService.getInstance().mailAddRsm(Collections.singletonList(mail));
        awaitAfterTransWork();
        long rsmId = mail.getRmsIdList().get(0);

        List<SaveCandidateResult> results = service.handleUnAllocatedRsm(rsmId, Arrays.asList(go.getLong("id"), java.getLong("id")));
        awaitAfterTransWork();

        assertEquals(2, results.size());
        assertEquals(rsmId, results.get(0).getRsmId().longValue(), "the first position keeps the mailed resume");
        assertNotEquals(rsmId, results.get(1).getRsmId().longValue());
        DynamicObject[] deliveries = new DynamicObject[2];
        for (int i = 0; i < 2; i++) {
            SaveCandidateResult result = results.get(i);
            assertTrue(result.isSuccess());
            assertEquals((i == 0 ? go : java).getLong("id"), load("tspr_appfile", result.getAppFileId()).getLong("position_id"));
            assertEquals(1, query("tstpm_srrsmworkexp", new QFilter("rsm", "=", result.getRsmId())).length);
            deliveries[i] = load("tstpm_srrdelivery", load("tstpm_srrsm", result.getRsmId()).getLong("delivery_id"));
            // Both deliveries are marked assignstatus 1 and, below, share one apply time.
            assertEquals("1", deliveries[i].getString("assignstatus"));
        }
        assertEquals(deliveries[0].getDate("applytime"), deliveries[1].getDate("applytime"));
        assertEquals(results.get(0).getStdRsmId(), results.get(1).getStdRsmId());
        // An id with no resume behind it gives an empty list rather than an error.
        assertTrue(service.handleUnAllocatedRsm(42L, Collections.singletonList(java.getLong("id"))).isEmpty());
    }

    /**
     * Stamps the fixed third-party ids and system; TP-APP-1 matches the message record saved in
     * the outside-system test.
     */
    private static AppResumeBo thirdParty(AppResumeBo bo) {
        bo.setTpAppfileId("TP-APP-1");
        bo.setTpStdRsmId("TP-STD-1");
        bo.setTpSys("ATS");
        return bo;
    }
}
