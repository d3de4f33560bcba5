/*
 * Checks StdRsmBusiAppHelper.checkStdRsmDataStatus, which compares the data status a candidate
 * page was opened with against the resume's stored status. On a match it returns true and posts
 * nothing. On a mismatch it returns false, posts an error notification on the main page and closes
 * the pages passed in. The messages show status 2 as blacklisted and 3 as deleted.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tsc.tstpm.StoreTestBase;

class StdRsmBusiAppHelperStatusTest extends StoreTestBase {

    /** The candidate page opened from a main page, and a child page of it. */
    private static FormView[] pages(long stdRsmId, String pageDataStatus) {
        // Builds a main page, opens the candidate page from it with the resume id and expected
        // status, then opens a child from the candidate; the three views are returned in that
        // order.
        FormShowParameter main = new FormShowParameter();
        main.setFormId("tstpm_main");
        FormView mainView = new FormView(main);
        FormShowParameter candidate = new FormShowParameter();
        candidate.setFormId("tstpm_candidate_detail");
        candidate.setCustomParam("id", stdRsmId);
        candidate.setCustomParam("datastatus", pageDataStatus);
        mainView.showForm(candidate);
        FormView candidateView = (FormView) mainView.getView(candidate.getPageId());
        FormShowParameter child = new FormShowParameter();
        child.setFormId("tstpm_blacklist_info");
        candidateView.showForm(child);
        return new FormView[]{mainView, candidateView, (FormView) mainView.getView(child.getPageId())};
    }

    @Test
    void theCandidatePageIsClosedWhenTheCandidateNoLongerFitsIt() {
        long effecting = resume("Li Lei", "139", "1");
        long blacklisted = resume("Han Mei", "138", "2");

        FormView[] fits = pages(effecting, "1");
        assertTrue(StdRsmBusiAppHelper.checkStdRsmDataStatus(fits[1], fits[2]));
        FormView[] fromBlacklist = pages(blacklisted, "2");
        assertTrue(StdRsmBusiAppHelper.checkStdRsmDataStatus(fromBlacklist[1], fromBlacklist[2]));
        assertTrue(fits[0].getRecords().isEmpty() && fromBlacklist[0].getRecords().isEmpty());

        // Han Mei is stored as 2 but the page expects 1, so both the candidate and the child page
        // are closed.
        FormView[] blacklistedMeanwhile = pages(blacklisted, "1");
        assertFalse(StdRsmBusiAppHelper.checkStdRsmDataStatus(blacklistedMeanwhile[1], blacklistedMeanwhile[2]));
        assertEquals("您无法操作，人员已在黑名单。", blacklistedMeanwhile[0].getRecords("errorNotification").get(0).getText());
        assertTrue(blacklistedMeanwhile[1].isClosed() && blacklistedMeanwhile[2].isClosed());

        FormView[] removedMeanwhile = pages(effecting, "2");
        // The candidate view is passed as both arguments here, so only it is checked as closed.
        assertFalse(StdRsmBusiAppHelper.checkStdRsmDataStatus(removedMeanwhile[1], removedMeanwhile[1]));
        assertEquals("您无法操作，人员已不在黑名单。", removedMeanwhile[0].getRecords("errorNotification").get(0).getText());
        assertTrue(removedMeanwhile[1].isClosed());

        // A resume stored with status 3 gives the deleted message, though the page expected 2.
        FormView[] deletedMeanwhile = pages(resume("Wang Wu", "137", "3"), "2");
        assertFalse(StdRsmBusiAppHelper.checkStdRsmDataStatus(deletedMeanwhile[1], deletedMeanwhile[2]));
        assertEquals("您无法操作，标准简历已删除。", deletedMeanwhile[0].getRecords("errorNotification").get(0).getText());
    }
}
