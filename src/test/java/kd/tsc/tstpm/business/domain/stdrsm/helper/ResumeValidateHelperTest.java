/*
 * Tests ResumeValidateHelper, whose checks return null when an action may go on and a message
 * otherwise, sometimes also raising a notification, sending an action or closing the page. Pages
 * are opened as children of a new main page, so closing and notifications on the parent can be
 * recorded. The fixture's third argument sets the stored status: in these tests 1 passes, 2 is
 * reported as blacklisted and 3 as deleted. Rights are granted per entity and item for USER_ID in
 * ORG_ID, or all at once by making the user a super user.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.reserve;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class ResumeValidateHelperTest extends StoreTestBase {
    /**
     * QUERY is the item granted before delete, detail, recycle and blacklist checks pass; CHANGED
     * is the stale-data message, leading space included.
     */
    private static final String QUERY = "47150e89000000ac";
    private static final String CHANGED = " 数据已发生变化，请刷新页面。";

    /**
     * Main view of the latest page() call, kept so tests can read what was raised on the parent.
     */
    private FormView mainView;

    /** A page opened from a main page, with the given custom parameters as name/value pairs. */
    private FormView page(String formId, Object... params) {
        // Each call builds a new main view and replaces mainView, so records read from mainView
        // belong to the most recent page.
        FormShowParameter main = new FormShowParameter();
        main.setFormId("tstpm_main");
        mainView = new FormView(main);
        mainView.showForm(parameter(formId, params));
        return (FormView) mainView.getView(mainView.getShownForms().get(0).getPageId());
    }

    /**
     * Params are read in name/value pairs; names must be Strings, and an odd count fails on the
     * missing value.
     */
    private static FormShowParameter parameter(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return parameter;
    }

    private static void grant(String entity, String item) {
        PermissionServiceHelper.grant(USER_ID, ORG_ID, entity, item);
    }

    private static void similar(long stdRsmId, long similarId) {
        // Rows are saved in both directions so each resume lists the other as similar.
        save("tstpm_stdrsmsimilar", "stdrsm", stdRsmId, "similarrsm", similarId, "duplicatetype", "1");
        save("tstpm_stdrsmsimilar", "stdrsm", similarId, "similarrsm", stdRsmId, "duplicatetype", "1");
    }

    @Test
    void aCandidateMayBeDeletedOnlyWithRightsAndWithoutApplications() {
        long liLei = resume("Li Lei", "139", "1");
        long applied = resume("Han Mei", "138", "1");
        reserve(liLei);
        reserve(applied);
        save("tspr_appfile", "stdrsm", applied, "name", "Han Mei");
        FormView page = page("tstpm_candidate_detail", "id", liLei);

        assertEquals("您没有“删除”的权限。", ResumeValidateHelper.stdRsmDeleteValidate(page, liLei));
        grant("tstpm_stdrsm", "4715e1f1000000ac");
        // The other item alone is not enough; the check passes only once QUERY is also granted.
        assertEquals("您没有“删除”的权限。", ResumeValidateHelper.stdRsmDeleteValidate(page, liLei));
        grant("tstpm_stdrsm", QUERY);

        assertNull(ResumeValidateHelper.stdRsmDeleteValidate(page, liLei));
        // The tspr_appfile row pointing at this resume blocks deletion even with full rights.
        assertEquals("该标准简历存在关联的应聘档案，不允许删除。", ResumeValidateHelper.stdRsmDeleteValidate(page, applied));
        // Three of the four calls were refused, and each left an error notification on the main
        // page; the page kept three sendFormAction records and stayed open.
        assertEquals(3, mainView.getRecords("errorNotification").size());
        assertEquals(3, page.getRecords("sendFormAction").size());
        assertFalse(page.isClosed());
    }

    @Test
    void aDeletedCandidateClosesThePageThatWouldActOnIt() {
        // A super user has every right, so only the status checks can refuse here.
        PermissionServiceHelper.setSuperUser(USER_ID);
        long deleted = resume("Li Lei", "139", "3");
        long effecting = resume("Han Mei", "138", "1");

        FormView deletePage = page("tstpm_candidate_detail", "id", deleted);
        // The delete check on a deleted resume returns the message with a comma and closes the
        // page.
        assertEquals("您无法操作,标准简历已删除。", ResumeValidateHelper.stdRsmDeleteValidate(deletePage, deleted));
        assertTrue(deletePage.isClosed());

        FormView statusPage = page("tstpm_candidate_detail", "id", effecting);
        assertNull(ResumeValidateHelper.stdRsmDeleteDataStatusValidate(statusPage, effecting));
        assertFalse(statusPage.isClosed());
        // The status check goes by the id passed in, not the page's own parameter, so passing the
        // deleted id closes a page opened for the other resume; the message goes to the main page.
        assertEquals("标准简历已删除。", ResumeValidateHelper.stdRsmDeleteDataStatusValidate(statusPage, deleted));
        assertTrue(statusPage.isClosed());
        assertEquals("标准简历已删除。", mainView.getRecords("errorNotification").get(0).getText());

        FormView versionPage = page("tstpm_stdrsm_his", "id", deleted);
        // Asking for a version of a deleted resume is refused with the refresh/close message and
        // closes the version page.
        assertEquals(" 数据已发生变化，请刷新/关闭页面。", ResumeValidateHelper.setShowVersion(versionPage, deleted, 1L));
        assertTrue(versionPage.isClosed());
    }

    @Test
    void theSuspectedPageOpensWhileTheCandidateStillHasSimilarOnes() {
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "139", "1");
        long alone = resume("Wang Wu", "137", "1");
        long deleted = resume("Zhao Liu", "136", "3");
        similar(liLei, hanMei);

        // The suspected page opens while the resume still has similar rows and a given datastatus
        // matches the stored one. A mismatching status or no similar rows gives CHANGED, and a
        // deleted resume gives the deleted message.
        assertNull(ResumeValidateHelper.suspectedResumeOpenValidate(parameter("tstpm_suspected", "id", liLei)));
        assertNull(ResumeValidateHelper.suspectedResumeOpenValidate(parameter("tstpm_suspected", "id", hanMei, "datastatus", "1")));
        assertEquals(CHANGED, ResumeValidateHelper.suspectedResumeOpenValidate(parameter("tstpm_suspected", "id", liLei, "datastatus", "2")));
        assertEquals(CHANGED, ResumeValidateHelper.suspectedResumeOpenValidate(parameter("tstpm_suspected", "id", alone)));
        assertEquals("标准简历已删除。", ResumeValidateHelper.suspectedResumeOpenValidate(parameter("tstpm_suspected", "id", deleted)));
    }

    @Test
    void theDetailOpensForReadersOfTheCandidateAndOfTheBlacklist() {
        long liLei = resume("Li Lei", "139", "1");
        long blacklisted = resume("Han Mei", "138", "2");
        long deleted = resume("Wang Wu", "137", "3");
        reserve(liLei);

        // Without rights, a status 1 resume lacks only the resume right; a status 2 one needs the
        // blacklist right too, and the message names both. A deleted resume gets the deleted
        // message even then.
        assertEquals("您没有标准简历的“查询”权限。", ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", liLei)));
        assertEquals("您没有标准简历及黑名单的“查询”权限。",
            ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", blacklisted)));
        assertEquals("标准简历已删除。", ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", deleted)));
        // the desensitised detail is loaded with the flag as a number and is not checked
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", deleted, "isSimpleStdRsm", 1)));

        // With the resume right, status 1 passes but the blacklisted resume still needs the
        // blacklist right; granting QUERY on tstpm_blacklist clears it.
        grant("tstpm_stdrsm", QUERY);
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", liLei)));
        assertEquals("您没有黑名单的“查询”权限。",
            ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", blacklisted)));
        grant("tstpm_blacklist", QUERY);
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(parameter("tstpm_stdrsm_detail", "id", blacklisted)));
    }

    @Test
    void onlyAStillDeletedCandidateIsRecoveredFromTheRecycleBin() {
        long deleted = resume("Li Lei", "139", "3");
        long recovered = resume("Han Mei", "138", "1");
        FormView recycleBin = page("tstpm_recycle");

        // Without the recycle bin right the check refuses. With it, a resume still in status 3
        // passes, and one back in status 1 gets the message without a leading space.
        assertEquals("无\"简历回收站\"的查询权限，请联系管理员。", ResumeValidateHelper.recycleResumeValidate(recycleBin, deleted));
        grant("tstpm_recycle", QUERY);
        assertNull(ResumeValidateHelper.recycleResumeValidate(recycleBin, deleted));
        assertEquals("数据已发生变化，请刷新页面。", ResumeValidateHelper.recycleResumeValidate(recycleBin, recovered));
        // Both refusals notify the recycle page itself and invoke an operation there.
        assertEquals(2, recycleBin.getRecords("errorNotification").size());
        assertEquals(2, recycleBin.getRecords("invokeOperation").size());
    }

    @Test
    void suspectedPairsAreCancelledOrMergedOnlyAsThePageStillShowsThem() {
        PermissionServiceHelper.setSuperUser(USER_ID);
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "139", "2");
        long wangWu = resume("Wang Wu", "139", "1");
        long deleted = resume("Zhao Liu", "139", "3");
        similar(liLei, hanMei);
        FormView suspected = page("tstpm_suspected", "id", liLei);
        // The cache holds the blacklist state of the shown resume ("blackState") and of its
        // similar one ("sus_blackState"). Merge compares them with the stored statuses: the status
        // 2 resume matches "true", and setting it to "false" makes the merge fail.
        suspected.getPageCache().put("blackState", "false");
        suspected.getPageCache().put("sus_blackState", "true");

        // Cancel and merge pass for the similar pair the page shows, and merge also takes the
        // first id as a string.
        assertNull(ResumeValidateHelper.cancelSusValidate(liLei, hanMei, suspected));
        assertNull(ResumeValidateHelper.mergeSusValidate(String.valueOf(liLei), hanMei, suspected));
        // A null partner gives CHANGED; a partner that is not similar, or one that is deleted,
        // gives the refresh/close message.
        assertEquals(CHANGED, ResumeValidateHelper.cancelSusValidate(liLei, null, suspected));
        assertEquals(" 数据已发生变化，请刷新/关闭页面。", ResumeValidateHelper.cancelSusValidate(liLei, wangWu, suspected));
        assertEquals(" 数据已发生变化，请刷新/关闭页面。", ResumeValidateHelper.mergeSusValidate(liLei, deleted, suspected));
        suspected.getPageCache().put("sus_blackState", "false");
        assertEquals(CHANGED, ResumeValidateHelper.mergeSusValidate(liLei, hanMei, suspected));
    }

    @Test
    void theDetailStatusAndTheShownVersionAreCheckedAgainstTheStoredCandidate() {
        long effecting = resume("Li Lei", "139", "1");
        long blacklisted = resume("Han Mei", "138", "2");
        long deleted = resume("Wang Wu", "137", "3");

        // The page's status is compared with the stored one. A match passes. Status 1 stored
        // against page "2" reports the person left the blacklist, status 2 against "1" reports
        // they are on it, and a deleted resume is reported whatever the page says.
        assertNull(ResumeValidateHelper.validateResumeDetailStatus(effecting, "1"));
        assertEquals("您无法操作，人员已不在黑名单。", ResumeValidateHelper.validateResumeDetailStatus(effecting, "2"));
        assertEquals("您无法操作，人员已在黑名单。", ResumeValidateHelper.validateResumeDetailStatus(blacklisted, "1"));
        assertEquals("您无法操作,标准简历已删除。", ResumeValidateHelper.validateResumeDetailStatus(deleted, "2"));

        FormView versionPage = page("tstpm_stdrsm_his", "id", effecting);
        // Asking for sourcevid, the current version, returns the latest-version message and one
        // notification; any other id, here the resume id, passes and the page stays open.
        assertEquals("此版本为最新版本", ResumeValidateHelper.setShowVersion(versionPage, effecting, load(effecting).getLong("sourcevid")));
        assertNull(ResumeValidateHelper.setShowVersion(versionPage, effecting, effecting));
        assertEquals(1, versionPage.getRecords("errorNotification").size());
        assertFalse(versionPage.isClosed());
    }
}
