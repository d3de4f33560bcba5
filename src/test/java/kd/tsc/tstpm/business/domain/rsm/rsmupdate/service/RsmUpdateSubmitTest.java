/*
 * Exercises the invited resume-update page end to end against the test store. Each test opens the
 * page from an invite link built for a resume, a candidate, or a candidate delivery with a
 * position. It fills the page through fillIn, submits it with RsmUpdateService.submitData and
 * waits for the after-transaction work before reading the saved rows back. Setup applies one
 * person to the Java position, so every test starts with one linked resume, candidate and app
 * file. The link type decides what a submit writes: a resume link updates the resume, its app file
 * and its candidate, then locks the link; a candidate link adds a resume; a delivery link adds a
 * resume and an app file for the linked position.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.row;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class RsmUpdateSubmitTest extends StoreTestBase {
    /**
     * Shared distributed cache that holds the invite token's state; the first test reads the
     * token's entry after submit to check its updatestatus.
     */
    private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    private DynamicObject java;
    private DynamicObject go;
    private SaveCandidateResult applied;

    /**
     * Runs before each test, so every test gets fresh Java and Go positions, both with status A,
     * and one application of Li Lei to Java; applied carries the ids of the resume, candidate and
     * app file this made.
     */
    @BeforeEach
    void apply() {
        java = InviteTestData.position("Java", "A");
        go = InviteTestData.position("Go", "A");
        applied = InviteTestData.apply("Li Lei", "13800000001", "li@example.com", java);
    }

    @Test
    void anInvitedResumeUpdateGoesIntoTheResumeItsAppFileAndItsCandidateOnce() {
        // The link is keyed by the resume id with type rsm; its id query parameter is the token
        // that is read back from the cache further down.
        String url = InviteTestData.link(applied.getRsmId(), "rsm");
        FormView page = InviteTestData.updatePage(url);
        fillIn(page);
        // Clearing the birthday after fillIn makes validData refuse the page and put the
        // please-input tip, formatted with the field's label, as the first tipNotification record.
        page.getModel().setValue("birthday", null);
        assertFalse(RsmUpdateService.validData(page));
        assertEquals(String.format(SrRsmKDString.pleaseInputAs(), "“出生日期”"), page.getRecords("tipNotification").get(0).getText());
        page.getModel().setValue("birthday", new Date(600_000_000_000L));
        // With the birthday restored both checks pass; checkUpdateStatus is still true here
        // because the link has not been used yet.
        assertTrue(RsmUpdateService.validData(page) && RsmUpdateService.checkUpdateStatus(page));

        // The number and a timestamp taken before submit let the test prove that the update keeps
        // the resume number and stamps modifytime no earlier than one second before submit.
        String number = load("tstpm_srrsm", applied.getRsmId()).getString("number");
        long before = System.currentTimeMillis();
        RsmUpdateService.submitData(page);
        // The reads below depend on awaitAfterTransWork having let the work scheduled after the
        // submit transaction finish.
        awaitAfterTransWork();

        DynamicObject rsm = load("tstpm_srrsm", applied.getRsmId());
        assertEquals("86-13900000002", rsm.getString("phone"));
        assertEquals("Careful", rsm.getString("selfevaluation"));
        assertEquals("Physics", rsm.getString("highestspecialty"));
        assertEquals(applied.getStdRsmId().longValue(), rsm.getLong("stdrsm_id"), "the links stay");
        assertEquals(applied.getAppFileId().longValue(), rsm.getLong("appfile_id"));
        assertEquals(number, rsm.getString("number"));
        assertTrue(rsm.getDate("modifytime") != null && rsm.getDate("modifytime").getTime() >= before - 1000L);
        // Exactly one education row is saved for the resume, carrying the specialty set by fillIn;
        // the same specialty shows as highestspecialty on the resume above.
        DynamicObject[] eduRows = new HRBaseServiceHelper("tstpm_srrsmeduexp")
                .query(new QFilter[]{new QFilter("rsm", "=", applied.getRsmId())});
        assertEquals(1, eduRows.length);
        assertEquals("Physics", eduRows[0].getString("specialtyname"));
        // The new phone reaches both the app file and the candidate, not only the resume.
        assertEquals("86-13900000002", load("tspr_appfile", applied.getAppFileId()).getString("phone"));
        assertEquals("86-13900000002", load("tstpm_stdrsm", applied.getStdRsmId()).getString("phone"));

        // After submit the token's cache entry holds updatestatus 1, and checkUpdateStatus now
        // refuses, adding the rsmUpdateOnce tip as the second record after the birthday tip left
        // by the earlier validData call.
        String token = (String) InviteTestData.queryParams(url).get("id");
        assertEquals("1", JSON.parseObject(cache.get(InviteUpdateService.getTokenCacheKey(token))).getString("updatestatus"));
        assertFalse(RsmUpdateService.checkUpdateStatus(page));
        assertEquals(SrRsmKDString.rsmUpdateOnce(), page.getRecords("tipNotification").get(1).getText());

        // Opening the same link again shows the page in view status, loaded with the saved resume
        // and with its education rows restored into the page cache.
        FormView seen = InviteTestData.updatePage(url);
        assertEquals(OperationStatus.VIEW, seen.getFormShowParameter().getStatus());
        assertEquals("86-13900000002", seen.getModel().getValue("phone"));
        assertEquals(applied.getRsmId().longValue(), seen.getModel().getDataEntity().getLong("id"));
        assertEquals("Physics", ResumeUtilsHelper.deserializeDynamicObject(seen.getPageCache(), "tstpm_srrsmeduexp")
                .get(0).getString("specialtyname"));
    }

    /**
     * A link of type stdrsm is keyed by the candidate id; submitting it saves a second resume for
     * the candidate instead of changing the first one.
     */
    @Test
    void aCandidateUpdateAddsAResumeOnANewDeliveryAndUpdatesTheCandidate() {
        FormView page = InviteTestData.updatePage(InviteTestData.link(applied.getStdRsmId(), "stdrsm"));
        fillIn(page);

        RsmUpdateService.submitData(page);
        awaitAfterTransWork();

        DynamicObject[] resumes = new HRBaseServiceHelper("tstpm_srrsm")
                .query(new QFilter[]{new QFilter("stdrsm", "=", applied.getStdRsmId())});
        assertEquals(2, resumes.length);
        // Query order is not assumed: the added resume is whichever of the two is not the applied
        // one.
        DynamicObject added = resumes[0].getLong("id") == applied.getRsmId() ? resumes[1] : resumes[0];
        assertEquals("86-13900000002", added.getString("phone"));
        // An appfile_id of 0 means the added resume has no app file; its delivery is stored with
        // assignstatus 2.
        assertEquals(0L, added.getLong("appfile_id"));
        DynamicObject delivery = load("tstpm_srrdelivery", added.getLong("delivery_id"));
        assertEquals("2", delivery.getString("assignstatus"));
        assertEquals(1200L, delivery.getLong("recruchnlnm_id"), "the channel of the last delivery");
        // The first resume keeps the phone it was applied with, the candidate takes the new phone,
        // and the store still holds only the app file from setup.
        assertEquals("13800000001", load("tstpm_srrsm", applied.getRsmId()).getString("phone"));
        assertEquals("86-13900000002", load("tstpm_stdrsm", applied.getStdRsmId()).getString("phone"));
        assertEquals(1, new HRBaseServiceHelper("tspr_appfile").query(new QFilter[0]).length);
    }

    /**
     * A stdrsmdeliver link carries the target position as a positionid query parameter appended to
     * the link.
     */
    @Test
    void aDeliveryThroughTheLinkAddsAResumeAndAnAppFileForThePositionOfTheLink() {
        FormView page = InviteTestData.updatePage(InviteTestData.link(applied.getStdRsmId(), "stdrsmdeliver") + "&positionid=" + go.getLong("id"));
        fillIn(page);
        // checkDeliverStatus passes because the candidate has not applied to Go yet.
        assertTrue(RsmUpdateService.checkDeliverStatus(page));

        RsmUpdateService.submitData(page);
        awaitAfterTransWork();

        // The new app file is found by the Go position; it belongs to the existing candidate, has
        // filestatus A and points at the new resume through appres, which points back through
        // appfile_id.
        DynamicObject appFile = new HRBaseServiceHelper("tspr_appfile")
                .queryOne("id,stdrsm,position,appres,filestatus", new QFilter("position", "=", go.getLong("id")));
        assertEquals(applied.getStdRsmId().longValue(), appFile.getLong("stdrsm_id"));
        assertEquals("A", appFile.getString("filestatus"));
        DynamicObject resume = load("tstpm_srrsm", appFile.getLong("appres_id"));
        assertEquals("86-13900000002", resume.getString("phone"));
        assertEquals(appFile.getLong("id"), resume.getLong("appfile_id"));
        // The candidate's last position moves to Go.
        assertEquals(go.getLong("id"), load("tstpm_stdrsm", applied.getStdRsmId()).getLong("lastposition_id"));

        // A second delivery to Go is refused because an app file for it now exists; its tip is
        // read at the end, after the closed-position case is built.
        FormView again = InviteTestData.updatePage(InviteTestData.link(applied.getStdRsmId(), "stdrsmdeliver") + "&positionid=" + go.getLong("id"));
        assertFalse(RsmUpdateService.checkDeliverStatus(again));
        go.set("positionstatus", "D");
        update(go);
        // Rust is created with status D, and a delivery link to it is refused with the
        // positionClosed tip, while the earlier Go refusal carries notRepeatDeliver.
        DynamicObject rust = InviteTestData.position("Rust", "D");
        FormView closed = InviteTestData.updatePage(InviteTestData.link(applied.getStdRsmId(), "stdrsmdeliver") + "&positionid=" + rust.getLong("id"));
        assertFalse(RsmUpdateService.checkDeliverStatus(closed));
        assertEquals(SrRsmKDString.notRepeatDeliver(), again.getRecords("tipNotification").get(0).getText());
        assertEquals(SrRsmKDString.positionClosed(), closed.getRecords("tipNotification").get(0).getText());
    }

    /**
     * A candidate with datastatus 3 is not reused by a delivery: a new candidate is created and
     * reserved into the talent pool saved here with id 1010.
     */
    @Test
    void aDeliveryOfADeletedCandidateMakesANewCandidateInTheUnclassifiedPool() {
        DynamicObject candidate = load("tstpm_stdrsm", applied.getStdRsmId());
        // The pool row with id 1010 must exist before submit so that the reserve row made for the
        // new candidate can point at it.
        save("tstpm_talentpoolmgt", "id", 1010L, "masterid", 1010L, "number", "1010_S", "name", "未归属人才库");
        candidate.set("datastatus", "3");
        update(candidate);
        FormView page = InviteTestData.updatePage(InviteTestData.link(applied.getStdRsmId(), "stdrsmdeliver") + "&positionid=" + go.getLong("id"));
        fillIn(page);

        RsmUpdateService.submitData(page);
        awaitAfterTransWork();

        DynamicObject appFile = new HRBaseServiceHelper("tspr_appfile")
                .queryOne("id,stdrsm,appres", new QFilter("position", "=", go.getLong("id")));
        long newCandidate = appFile.getLong("stdrsm_id");
        // The new app file belongs to a different candidate that carries the submitted phone, and
        // the new resume points to that candidate.
        assertNotEquals(applied.getStdRsmId().longValue(), newCandidate);
        assertEquals("86-13900000002", load("tstpm_stdrsm", newCandidate).getString("phone"));
        assertEquals(newCandidate, load("tstpm_srrsm", appFile.getLong("appres_id")).getLong("stdrsm_id"));
        DynamicObject reserve = new HRBaseServiceHelper("tstpm_reservere")
                .queryOne("id,talentpool", new QFilter("stdrsm", "=", newCandidate));
        assertNotNull(reserve);
        assertEquals(1010L, reserve.getLong("talentpool_id"));
        // The old candidate is left with datastatus 3.
        assertEquals("3", load("tstpm_stdrsm", applied.getStdRsmId()).getString("datastatus"));
    }

    /** What the candidate enters on the page: the resume and one education row in its list. */
    private static void fillIn(FormView page) {
        page.getModel().setValue("fullname", "Li Lei");
        page.getModel().setValue("gender", "0");
        // fillIn always sets a valid birthday, so a test that wants the missing-birthday tip must
        // clear it afterwards.
        page.getModel().setValue("birthday", new Date(600_000_000_000L));
        page.getModel().setValue("phone", "86-13900000002");
        page.getModel().setValue("email", "lei@example.com");
        page.getModel().setValue("selfevaluation", "Careful");
        DynamicObject edu = row("tstpm_srrsmeduexp", "specialtyname", "Physics", "startdate", new Date(1_250_000_000_000L),
                "endingdate", new Date(1_350_000_000_000L));
        // The education row is not a model field; it is serialized into the page cache under the
        // entity name, and the reopened page in the first test reads it back from there.
        ResumeUtilsHelper.serializeDynamicObject(page.getPageCache(), "tstpm_srrsmeduexp", Collections.singletonList(edu));
    }
}
