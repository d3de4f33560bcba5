/*
 * Exercises the candidate's resume update page. It checks how the page is built with its head,
 * list pages and anchors, and how a section's edit mode caches the model so that cancel restores
 * only that section. It also checks how the birthday and the experience rows fill derived fields,
 * and how an uploaded or locally configured resume file replaces the page content after a confirm.
 * Each test starts from a new application and opens the update page through a link for its resume.
 * Resume files are written as JSON into a temporary directory, and the local-file system property
 * is restored after its test.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class RsmUpdateServiceTest extends StoreTestBase {
    /**
     * System property naming the local resume file that confirmUploadLocalResume reads.
     */
    private static final String LOCAL_FILE = "tsc.tsrbs.resume.localfile";
    private long rsmId;
    private FormView page;

    /**
     * Holds the JSON resume files; JUnit creates it fresh for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void openUpdatePage() {
        DynamicObject position = InviteTestData.position("Java", "A");
        rsmId = InviteTestData.apply("Li Lei", "13800000001", "li@example.com", position).getRsmId();
        // The page is opened through the same kind of link a candidate follows, so its data entity
        // is keyed by the resume id.
        page = InviteTestData.updatePage(InviteTestData.link(rsmId, "rsm"));
    }

    @Test
    void theUpdatePageIsBuiltWithItsHeadListsAnchorsAndForms() {
        assertEquals(rsmId, page.getModel().getDataEntity().getLong("id"));
        assertEquals("", page.getModel().getDataEntity().getString("fullname"), "a new update starts empty");
        List<FormShowParameter> shown = page.getShownForms();
        // The head form is shown first, and its page id is cached under its panel key so later
        // calls can find the head view.
        assertEquals("tstpm_srrsmupdatehead", shown.get(0).getFormId());
        assertEquals("panel_rsmupdatehead", shown.get(0).getOpenStyle().getTargetKey());
        assertEquals(shown.get(0).getPageId(), page.getPageCache().get("panel_rsmupdatehead"));
        // Forms 1 to 5 are list pages in this fixed order, each opened in its own panel; the
        // education list, for example, goes to flexpanelcontent_eduexp.
        assertEquals(Arrays.asList("tstpm_srrsmupdateworkrela", "tstpm_srrsmupdateeduexp", "tstpm_srrsmupdatelangabl",
                "tstpm_srrsmupdateworkexp", "tstpm_srrsmupdateprjexp"), shown.subList(1, 6).stream()
                .map(p -> ((ListShowParameter) p).getBillFormId()).collect(Collectors.toList()));
        assertEquals("flexpanelcontent_eduexp", shown.get(2).getOpenStyle().getTargetKey());
        // Every shown form is opened in ADDNEW status, the head included.
        assertTrue(shown.stream().allMatch(p -> p.getStatus() == OperationStatus.ADDNEW));

        RsmUpdateService.loadAnchor(page, "anchor_perinfo");
        AnchorControl anchor = page.getControl("anchorrsmupdate");
        assertTrue(anchor.isHighlight());
        // The named anchor is placed first among the eight items.
        assertEquals(8, anchor.getItems().size());
        assertEquals("anchor_perinfo", anchor.getItems().get(0).getKey());

        // true shows the head panel and hides the personal and contact panels; false turns them
        // back.
        RsmUpdateService.setRsmUpdateHeadDisplay(page, true);
        assertTrue(visible("panel_rsmupdatehead") && !visible("panel_perinfo") && !visible("panel_contactinfo"));
        RsmUpdateService.setRsmUpdateHeadDisplay(page, false);
        assertTrue(!visible("panel_rsmupdatehead") && visible("panel_perinfo") && visible("panel_contactinfo"));

        CloseCallBack callBack = new CloseCallBack(null, "addeduexp");
        // The base form becomes the seventh shown form and opens modally in ADDNEW status with the
        // given primary key, caption and close callback.
        RsmUpdateService.showBaseForm("tstpm_srrsmeduexp", 42L, "Education", callBack, page);
        BaseShowParameter edu = (BaseShowParameter) page.getShownForms().get(6);
        assertEquals(ShowType.Modal, edu.getOpenStyle().getShowType());
        assertEquals(OperationStatus.ADDNEW, edu.getStatus());
        assertEquals(42L, edu.getPkId());
        assertEquals("Education", edu.getCaption());
        assertEquals(callBack, edu.getCloseCallBack());

        // Refreshing invokes the head's refresh operation and sends the head view's actions
        // through the page.
        RsmUpdateService.refreshHeadPage(page);
        FormView head = (FormView) page.getView(page.getPageCache().get("panel_rsmupdatehead"));
        assertEquals("refresh", head.getRecords("invokeOperation").get(0).getArgs()[0]);
        assertEquals(head, page.getRecords("sendFormAction").get(0).getArgs()[0]);
    }

    @Test
    void editingASectionAndCancellingPutsBackOnlyThatSection() {
        // The values span the personal, job-intention and self-description sections, so each reset
        // can be shown to touch only its own section.
        fill("fullname", "Li Lei", "expcfunction", "Developer", "selfevaluation", "Careful");
        // Edit mode enables the personal fields and swaps the edit bar for the save bar.
        RsmUpdateService.editPreInfoButtonClick(page, true);
        assertTrue(enabled("fullname") && enabled("phone") && !visible("bar_peredit") && visible("bar_persave"));
        // The snapshot is cached under the section's panel key; the reset reads it back and then
        // removes it.
        RsmUpdateService.cacheDataModel(page.getPageCache(), "panel_perinfo", page.getModel().getDataEntity());
        fill("fullname", "Li Leo", "expcfunction", "Architect", "selfevaluation", "Calm");

        // Only personal fields come back from the snapshot, so later job-intention and
        // self-description edits remain.
        RsmUpdateService.resetPreInfo(page);

        assertEquals("Li Lei", page.getModel().getValue("fullname"));
        assertEquals("Architect", page.getModel().getValue("expcfunction"), "job intention edits stay");
        assertEquals("Calm", page.getModel().getValue("selfevaluation"));
        assertTrue(!enabled("fullname") && visible("bar_peredit") && !visible("bar_percancel"));
        assertNull(page.getPageCache().get("panel_perinfo"));
        FormView head = (FormView) page.getView(page.getPageCache().get("panel_rsmupdatehead"));
        // Restoring the personal section refreshes the head exactly once.
        assertEquals(1, head.getRecords("invokeOperation").size(), "the head shows the restored name");

        RsmUpdateService.editJobIntentionInfoButtonClick(page, true);
        RsmUpdateService.cacheDataModel(page.getPageCache(), "panel_jobintention", page.getModel().getDataEntity());
        // The name changed here belongs to the personal section, so the job-intention reset leaves
        // it alone.
        fill("fullname", "Li Leo", "expcfunction", "Tester");
        RsmUpdateService.resetJobIntentionInfo(page);
        assertEquals("Architect", page.getModel().getValue("expcfunction"));
        assertEquals("Li Leo", page.getModel().getValue("fullname"), "personal edits stay");
        assertTrue(page.getRecords("updateView").stream().anyMatch(r -> "panel_jobintention".equals(r.getText())),
                "the page shows the restored job intention");
        assertTrue(!enabled("expcfunction") && visible("bar_jobintentionedit"));

        RsmUpdateService.editSelfButtonClick(page, true);
        RsmUpdateService.cacheDataModel(page.getPageCache(), "panel_selfdesc", page.getModel().getDataEntity());
        fill("selfevaluation", "Bold");
        RsmUpdateService.resetSelfDesc(page);
        assertEquals("Calm", page.getModel().getValue("selfevaluation"));
        // This second edit caches no snapshot, which checks the no-cache case of the reset.
        RsmUpdateService.editSelfButtonClick(page, true);
        fill("selfevaluation", "Brave");
        RsmUpdateService.resetSelfDesc(page);
        assertEquals("Brave", page.getModel().getValue("selfevaluation"), "nothing cached: the text stays");
        assertTrue(!enabled("selfevaluation") && visible("bar_selfedit") && !visible("bar_selfsave"));
        // The first self-description reset removed its snapshot, and none was cached since, so the
        // lookup finds nothing.
        assertNull(RsmUpdateService.getCacheDataModel(page.getPageCache(), "panel_selfdesc",
                page.getModel().getDataEntity().getDynamicObjectType()));
    }

    @Test
    void aBirthdaySetsTheAgeAndTheSortedRowsFillTheSummaryFields() {
        Date birthday = new Date(600_000_000_000L);
        // The age comes from the same helper that resume analysis uses and is written without
        // marking the model changed; only the age field is refreshed in the view.
        RsmUpdateService.handlerBirthdayChange(birthday, page);
        assertEquals(ResumeAnalysisHelper.calculateAge(birthday), page.getModel().getDataEntity().getInt("age"));
        assertEquals(birthday, page.getModel().getValue("propbirthday"));
        assertFalse(page.getModel().getDataChanged());
        assertEquals("age", page.getRecords("updateView").get(0).getArgs()[0]);
        // A null birthday sets the age back to 0.
        RsmUpdateService.handlerBirthdayChange(null, page);
        assertEquals(0, page.getModel().getDataEntity().getInt("age"));

        DynamicObject rsm = page.getModel().getDataEntity();
        // The row flagged ishighestedu supplies the highest specialty even though another row
        // comes before it.
        DynamicObject master = row("tstpm_srrsmeduexp", "specialtyname", "Physics", "ishighestedu", true);
        RsmUpdateService.setParentModelData(Arrays.asList(row("tstpm_srrsmeduexp", "specialtyname", "Maths"), master), rsm, "tstpm_srrsmeduexp");
        assertEquals("Physics", rsm.getString("highestspecialty"));
        DynamicObject recent = row("tstpm_srrsmworkexp", "companyname", "Acme", "positionname", "Engineer", "isrecwork", true);
        // The row flagged isrecwork supplies the recent company.
        RsmUpdateService.setParentModelData(Arrays.asList(recent), rsm, "tstpm_srrsmworkexp");
        assertEquals("Acme", rsm.getString("recentcompany"));
        // Project rows leave the recent company untouched.
        RsmUpdateService.setParentModelData(Arrays.asList(row("tstpm_srrsmprjexp", "projectname", "P")), rsm, "tstpm_srrsmprjexp");
        assertEquals("Acme", rsm.getString("recentcompany"));
    }

    @Test
    void anUploadedResumeFileFillsThePageAfterTheCandidateConfirms() throws IOException {
        // A project row from an earlier resume is cached first, so the upload can be shown to
        // clear it.
        ResumeUtilsHelper.serializeDynamicObject(page.getPageCache(), "tstpm_srrsmprjexp",
                Arrays.asList(row("tstpm_srrsmprjexp", "projectname", "Old")));
        // The file sets appfile and rsmsource so the test can show that these two fields are not
        // copied into the page.
        Path file = write("{\"fullname\":\"Han Mei\",\"gender\":\"1\",\"phone\":\"13900000009\",\"birthday\":\"1991-03-04\","
                + "\"partwt\":\"2013-07-01\",\"appfile\":1,\"rsmsource\":\"9\","
                + "\"eduexp\":[{\"specialtyname\":\"Maths\",\"startdate\":\"2005-09-01\",\"endingdate\":\"2009-06-30\"},"
                + "{\"specialtyname\":\"Physics\",\"startdate\":\"2009-09-01\",\"endingdate\":\"2012-06-30\"}],"
                + "\"workexp\":[{\"companyname\":\"Acme\",\"startdate\":\"2013-07-01\"}]}");
        ConfirmCallBackListener listener = new ConfirmCallBackListener("coverresume");

        // The event's first argument is the file path. It is cached under cache_resume_url, and
        // the candidate is asked to confirm before anything is overwritten.
        RsmUpdateService.handleAfterUpload(new UploadEvent(new Object[]{file.toString(), "second.pdf"}), page, listener);
        assertEquals(file.toString(), page.getPageCache().get("cache_resume_url"));
        FormView.Record confirm = page.getRecords("confirm").get(0);
        assertEquals(SrRsmKDString.coverResumeConfirm(), confirm.getText());
        assertEquals(MessageBoxOptions.OKCancel, confirm.getArgs()[2]);
        assertEquals(listener, confirm.getArgs()[4]);
        // Hiding the loading mask is the last action of the upload handling.
        assertEquals("hideLoading", page.getRecords().get(page.getRecords().size() - 1).getKind());
        // Confirming reads the cached path and loads that file into the page.
        RsmUpdateService.confirmUploadResume(page);

        DynamicObject data = page.getModel().getDataEntity();
        assertEquals("Han Mei", data.getString("fullname"));
        assertEquals(rsmId, data.getLong("id"));
        // The id stays the resume's, the application file stays 0 and the source stays empty,
        // whatever the file contains.
        assertEquals(0L, data.getLong("appfile_id"), "the link's fields are not taken from the file");
        assertEquals("", data.getString("rsmsource"));
        // Summary fields are derived from the loaded rows: the highest specialty is Physics, the
        // education row with the later dates, the recent company comes from the single work row,
        // and the working-years text is built from the computed years.
        assertEquals("Physics", data.getString("highestspecialty"));
        assertEquals("Acme", data.getString("recentcompany"));
        assertEquals(ResumeAnalysisHelper.getWorkYearShow(data.getInt("workingyears")), data.getString("showworkingyears"));
        // The loaded rows are cached per entity: two education rows and one work row.
        assertEquals(2, ResumeUtilsHelper.deserializeDynamicObject(page.getPageCache(), "tstpm_srrsmeduexp").size());
        assertEquals(1, ResumeUtilsHelper.deserializeDynamicObject(page.getPageCache(), "tstpm_srrsmworkexp").size());
        assertNull(page.getPageCache().get("tstpm_srrsmprjexp"), "rows of the earlier resume are gone");

        // A path to a file that does not exist gives a tip naming the file and leaves the data
        // already loaded in place.
        page.getPageCache().put("cache_resume_url", dir.resolve("missing.json").toString());
        RsmUpdateService.confirmUploadResume(page);
        assertTrue(page.getRecords("tipNotification").get(0).getText().contains("missing.json"));
        assertEquals("Han Mei", page.getModel().getValue("fullname"));
    }

    @Test
    void theLocalResumeFileFillsThePageWhenOneIsSet() throws IOException {
        // Loading the local file asks for the same confirm as an upload before anything changes.
        RsmUpdateService.loadLocalRsmFile(page, new ConfirmCallBackListener("coverlocal"));
        assertEquals(SrRsmKDString.coverResumeConfirm(), page.getRecords("confirm").get(0).getText());
        // The property's earlier value is saved so the finally block can restore it or clear it.
        String before = System.getProperty(LOCAL_FILE);
        try {
            System.clearProperty(LOCAL_FILE);
            // Without the property, confirming shows a tip naming the property and the page stays
            // empty.
            RsmUpdateService.confirmUploadLocalResume(page);
            assertTrue(page.getRecords("tipNotification").get(0).getText().contains(LOCAL_FILE));
            assertEquals("", page.getModel().getValue("fullname"));

            // With the property pointing at a file, the file's fields fill the page and hiding the
            // loading mask comes last.
            System.setProperty(LOCAL_FILE, write("{\"fullname\":\"Han Mei\",\"email\":\"han@example.com\"}").toString());
            RsmUpdateService.confirmUploadLocalResume(page);
            assertEquals("Han Mei", page.getModel().getValue("fullname"));
            assertEquals("hideLoading", page.getRecords().get(page.getRecords().size() - 1).getKind());
        } finally {
            if (before == null) {
                System.clearProperty(LOCAL_FILE);
            } else {
                System.setProperty(LOCAL_FILE, before);
            }
        }
    }

    /**
     * Arguments come in key-value pairs, each set on the page model in order.
     */
    private void fill(String... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            page.getModel().setValue(fieldValues[i], fieldValues[i + 1]);
        }
    }

    private boolean visible(String key) {
        return ((Control) page.getControl(key)).isVisible();
    }

    private boolean enabled(String key) {
        return ((Control) page.getControl(key)).isEnable();
    }

    /**
     * Writes the JSON as UTF-8 to a new temporary file in the test directory and returns its path.
     */
    private Path write(String json) throws IOException {
        Path file = Files.createTempFile(dir, "resume", ".json");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
