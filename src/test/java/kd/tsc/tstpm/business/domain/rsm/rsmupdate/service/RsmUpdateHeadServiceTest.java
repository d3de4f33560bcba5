/*
 * Checks how the head page of the resume update form is filled from the update page's model: the
 * candidate labels, the resume's position, the photo and the photo's upload tip. The head view is
 * found through the page id that the update page cached under panel_rsmupdatehead, and its labels
 * are added by hand before setHeadData runs. One test opens the update page from an HR resume
 * link. The other goes through a candidate-resume link marked as updated, where the position
 * labels are hidden and the photo gets no tip.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class RsmUpdateHeadServiceTest extends StoreTestBase {
    /**
     * Keys of the labels added to the head view; setHeadData writes text into them or hides them.
     */
    private static final String[] LABELS = {"fullname", "gender", "age", "nation", "natreg", "phone", "email",
        "positionlbl", "positionname", "showworkingyears", "highesteducation", "highestspecialty", "jobstatus"};

    @Test
    void theHeadShowsTheCandidateAndThePositionOfTheResume() {
        // The photo's relative path is expected to be joined to this context path.
        RequestContext.get().setClientFullContextPath("https://hr.example.com/ierp/");
        SaveCandidateResult applied = InviteTestData.apply("Li Lei", "13800000001", "li@example.com",
                InviteTestData.position("Java", "A"));
        FormView page = InviteTestData.updatePage(InviteTestData.link(applied.getRsmId(), "rsm"));
        page.getModel().setValue("fullname", "Li Lei");
        // Gender is stored as a code, and the head shows its display text.
        page.getModel().setValue("gender", "1");
        page.getModel().setValue("age", 30);
        page.getModel().setValue("phone", "13800000001");
        page.getModel().setValue("photo", "/photos/li.png");
        page.getModel().setValue("appfile", applied.getAppFileId());
        // Education and job status are base data, so their ids are stored in the model and the
        // head is expected to show their names.
        page.getModel().setValue("highesteducation", save("hbss_diploma", "name", "Master").getLong("id"));
        page.getModel().setValue("jobstatus", save("tsrbd_jobstatus", "name", "Looking").getLong("id"));
        FormView head = head(page);

        RsmUpdateHeadService.setHeadData(head);

        assertEquals("Li Lei", text(head, "fullname"));
        assertEquals("女", text(head, "gender"));
        assertEquals(String.format(SrRsmKDString.regAgeYear(), 30), text(head, "age"));
        assertEquals(String.format(SrRsmKDString.phone(), "13800000001"), text(head, "phone"));
        assertEquals("Java", text(head, "positionname"));
        assertEquals("Master", text(head, "highesteducation"));
        assertEquals("Looking", text(head, "jobstatus"));
        // Fields left empty in the model hide their labels instead of showing blank text.
        for (String empty : new String[]{"email", "nation", "natreg", "highestspecialty"}) {
            assertFalse(((Control) head.getControl(empty)).isVisible(), empty);
        }
        Image photo = head.getControl("photo");
        // The photo URL is the context path joined to the stored path with a single slash between
        // them.
        assertEquals("https://hr.example.com/ierp/photos/li.png", photo.getUrl());
        assertEquals(SrRsmKDString.clickUpImage(), photo.getTips().get(0).getContent().getLocaleValue());
        // setHeadData also sends the head's actions through the update page, recorded on the head
        // as a sendFormAction whose first argument is the page.
        assertEquals(page, head.getRecords("sendFormAction").get(0).getArgs()[0]);
    }

    @Test
    void aCandidateLinkHidesThePositionAndViewingShowsNoUploadTip() {
        SaveCandidateResult applied = InviteTestData.apply("Li Lei", "13800000001", "li@example.com",
                InviteTestData.position("Java", "A"));
        String url = InviteTestData.link(applied.getStdRsmId(), "stdrsm");
        FormView main = InviteTestData.openLink(url);
        // Status 1 is set before the token is checked, so the update page opens for viewing.
        RsmUpdateService.setUpdateStatus(main, "1");
        RsmUpdateMainService.validToken(main);
        FormView page = InviteTestData.shownPage(main);
        // loadChildPage embeds the head and list pages, and the head helper below depends on it.
        RsmUpdateService.loadChildPage(page);
        page.getModel().setValue("fullname", "Li Lei");
        page.getModel().setValue("appfile", applied.getAppFileId());
        FormView head = head(page);

        RsmUpdateHeadService.setHeadData(head);

        assertTrue(((Control) head.getControl("fullname")).isVisible());
        // For this link type the position labels are hidden; age, never set here, is hidden as
        // well.
        assertFalse(((Control) head.getControl("positionlbl")).isVisible());
        assertFalse(((Control) head.getControl("positionname")).isVisible());
        assertFalse(((Control) head.getControl("age")).isVisible());
        // When the page is opened for viewing, the photo carries no upload tip.
        assertTrue(((Image) head.getControl("photo")).getTips().isEmpty());
    }

    /** The head page the update page embedded, with the labels its form holds. */
    private static FormView head(FormView page) {
        // The update page cached the head's page id under the panel key when it embedded the head,
        // and that id is what locates the view here.
        FormView head = (FormView) page.getView(page.getPageCache().get("panel_rsmupdatehead"));
        for (String key : LABELS) {
            head.addControl(new Label(key));
        }
        return head;
    }

    private static String text(FormView view, String key) {
        Label label = view.getControl(key);
        // Reading a label's text also asserts that the label is visible, so a hidden label fails
        // the test and reports its key.
        assertTrue(label.isVisible(), key);
        return label.getText();
    }
}
