/*
 * Calls each static RsmService job against FormView objects built straight from show parameters,
 * with no running client. State passes through each view's model and page cache. Section copies
 * are JSON strings, a previewed resume is a Base64-serialized AppResumeBo, and experience rows go
 * through ResumeUtilsHelper. The tests then inspect what the views recorded: shown forms,
 * sendFormAction, updateView and invokeOperation calls. Where the order of records matters, as
 * with the forms shown on the app-file view, the test opens forms in a fixed order so the indexes
 * it reads hold. view and exp are package-visible so PreRsmServiceTest can build the same views
 * and rows.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData;
import kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture;

/**
 * The jobs of the resume entry forms: the manual-add form (sections reset from their page-cache
 * copies, the position picker), the batch-upload list, the app-file header refresh, the experience
 * rows of a resume object, and the salary update.
 */
class RsmServiceTest extends StoreTestBase {
    private static final String MANUAL_ADD = "tstpm_rsmmanualadd";
    private static final String BATCH_UPLOAD = "tstpm_rsmbatchupload";
    /**
     * The entry of the batch-upload list that holds one row per uploaded file.
     */
    private static final String ENTRY = "resumelistlentryentity";

    /**
     * A top-level view with no parent, built straight from the form id.
     */
    static FormView view(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter);
    }

    /**
     * Expects the dashed form, such as 1990-05-01, and throws IllegalArgumentException on any
     * other. The result is midnight of that day in local time.
     */
    private static Date date(String yyyyMMdd) {
        return java.sql.Date.valueOf(yyyyMMdd);
    }

    @Test
    void resetRsmInfoPutsBackEachSectionFromItsPageCacheCopy() {
        // Base data rows, so the ids in the copies can be checked through their names (natreg.name
        // and the others).
        long country = save("bd_country", "name", "China").getLong("id");
        long nation = save("hbss_nation", "name", "Han").getLong("id");
        long city = save("bd_admindivision", "name", "Wuhan").getLong("id");
        FormView view = view(MANUAL_ADD);
        IDataModel model = view.getModel();
        // the user has edited every section
        model.setValue("fullname", "L. Lei");
        // Clearing the country lets the test see that its id comes back from the copy.
        model.setValue("natreg", null);
        model.setValue("rgstprmtrsd", "Hubei");
        model.setValue("phone", "139");
        model.setValue("expcfunction", "Sales");
        model.setValue("selfevaluation", "edited");
        // the copies the form kept when the sections were opened for editing
        Map<String, Object> preInfo = new HashMap<>();
        preInfo.put("fullname", "Li Lei");
        preInfo.put("gender", "1");
        preInfo.put("natreg", country);
        preInfo.put("nation", nation);
        preInfo.put("birthday", date("1990-05-01"));
        preInfo.put("rgstprmtrsd", "");
        preInfo.put("nativeplace", "");
        preInfo.put("phone", "138");
        IPageCache cache = view.getPageCache();
        // Each section's copy is a JSON object of field to value, kept under its own cache key.
        cache.put("preinfo_data_cache", JSON.toJSONString(preInfo));
        cache.put("coninfo_data_cache", "{\"phone\":\"138\",\"email\":\"li@example.com\"}");
        cache.put("jobintentioninfo_data_cache",
                "{\"expccity\":" + city + ",\"expcfunction\":\"Developer\",\"iscompemp\":true,\"accplacechange\":false}");
        // no copy of the self description: that section is left as it is

        RsmService.resetRsmInfo(view);

        DynamicObject data = model.getDataEntity();
        // The country and nation ids from the copy are loaded as references, so their names can be
        // read.
        assertEquals("Li Lei 1 China Han", data.getString("fullname") + " " + data.getString("gender") + " "
                + data.getString("natreg.name") + " " + data.getString("nation.name"));
        assertEquals(date("1990-05-01").getTime(), data.getDate("birthday").getTime());
        assertNull(data.get("rgstprmtrsd"), "an empty copy of the residence is put back as no value");
        assertEquals("138 li@example.com", data.getString("phone") + " " + data.getString("email"));
        assertEquals("Wuhan Developer true", data.getString("expccity.name") + " " + data.getString("expcfunction")
                + " " + data.getBoolean("iscompemp"));
        assertEquals("edited", data.getString("selfevaluation"));
        // The values are put back without marking the model changed, so the form does not count
        // them as the user's edits.
        assertFalse(model.getDataChanged(), "putting the copies back is no change of the user's");
        // The restored country is pushed to the client with an updateView call keyed by its field.
        assertTrue(view.getRecords("updateView").stream().anyMatch(r -> "natreg".equals(r.getText())));
        // Each copy is removed once it is put back, so a second reset cannot restore it again.
        for (String key : new String[]{"preinfo_data_cache", "coninfo_data_cache", "jobintentioninfo_data_cache"}) {
            assertNull(cache.get(key), key + " is used once");
        }
    }

    @Test
    void thePositionPickerFillsThePositionOfTheManualAddForm() {
        FormView view = view(MANUAL_ADD);
        // Any plugin and the action id "position" do; the test only checks that this exact object
        // reaches the list.
        CloseCallBack callBack = new CloseCallBack(new AbstractFormPlugin() { }, "position");

        RsmService.openPositionF7Click(view, callBack);

        // The picker is the only form shown so far, a modal single-select lookup list of
        // positions.
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("tssrm_position_add", list.getBillFormId());
        assertFalse(list.isMultiSelect());
        assertTrue(list.isLookUp());
        assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());
        assertSame(callBack, list.getCloseCallBack());

        // the list returns the selected rows; the first is taken
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // With two rows selected, only the first is taken: its name goes to position and its
        // primary key to positionid.
        rows.add(row(11L, "Clerk"));
        rows.add(row(12L, "Driver"));
        RsmService.selectedPositionClosedCallBack(view, rows);
        assertEquals("Clerk 11", view.getModel().getValue("position") + " " + view.getModel().getValue("positionid"));
        // closed without a choice
        RsmService.selectedPositionClosedCallBack(view, new ListSelectedRowCollection());
        RsmService.selectedPositionClosedCallBack(view, null);
        assertEquals("Clerk 11", view.getModel().getValue("position") + " " + view.getModel().getValue("positionid"));

        // opened from a position: the form takes it from its parameters
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(MANUAL_ADD);
        // Custom parameters as a caller passes them when it opens the form from a position.
        parameter.setCustomParam("positionid", 12L);
        parameter.setCustomParam("name", "Driver");
        FormView fromPosition = new FormView(parameter);
        RsmService.setPositionData(fromPosition);
        assertEquals("Driver 12", fromPosition.getModel().getValue("position") + " "
                + fromPosition.getModel().getValue("positionid"));
        FormView plain = view(MANUAL_ADD);
        RsmService.setPositionData(plain);
        // With no such parameters, the position stays blank and the id stays 0.
        assertEquals(" 0", plain.getModel().getValue("position") + " " + plain.getModel().getValue("positionid"));
    }

    private static ListSelectedRow row(Object pk, String name) {
        ListSelectedRow row = new ListSelectedRow(pk);
        row.setName(name);
        return row;
    }

    @Test
    void theBatchUploadListTakesBackAPreviewedResumeDropsARowWithItsFileAndEmpties() {
        // Three parsed rows, each with a page cache id and a stored file, so the tests can check
        // that a file is deleted together with its row.
        FormView view = view(BATCH_UPLOAD);
        IDataModel model = view.getModel();
        model.setValue("position", "Clerk");
        model.setValue("positionid", 11L);
        FileService files = FileServiceFactory.getAttachmentFileService();
        for (int i = 0; i < 3; i++) {
            DynamicObject row = model.getEntryEntity(ENTRY).addNew();
            row.set("pagecacheid", "rsm" + i);
            row.set("fullname", "parsed " + i);
            row.set("resumestoadd", "/tstpm/rsm" + i + ".pdf");
            files.upload("/tstpm/rsm" + i + ".pdf", new ByteArrayInputStream("resume".getBytes(StandardCharsets.UTF_8)));
        }
        // the preview of row 1 was corrected and kept in the page cache
        DynamicObject rsm = RsmJobData.row("tstpm_srrsm", "fullname", "Li Lei", "phone", "138", "email", "li@example.com");
        // The corrected preview is kept as a Base64-serialized resume object under that row's page
        // cache id.
        view.getPageCache().put("rsm1", SerializationUtils.serializeToBase64(new AppResumeBo(rsm)));

        // The exit button with the row's cache id and index 1 copies the kept resume's name, phone
        // and email over row 1.
        RsmService.previewResumeExit(view, button("btn_exit", "rsm1", 1));
        // another button, or a preview with nothing kept, changes nothing
        RsmService.previewResumeExit(view, button("btn_delete", "rsm1", 0));
        RsmService.previewResumeExit(view, button("btn_exit", "rsm2", 2));

        // In each row string the cache id is shown only when the phone is set, so only the row
        // filled from the preview shows it.
        assertEquals(Arrays.asList("parsed 0|||", "Li Lei|138|li@example.com|rsm1", "parsed 2|||"), rows(model));

        // Deleting needs the delete button and the path of the row's file.
        JSONObject delete = button("btn_delete", "rsm1", 1);
        delete.put("resumestoadd", "/tstpm/rsm1.pdf");
        // An exit button passed to the delete job is skipped, so row 0 and its file stay.
        RsmService.previewResumeDelete(view, button("btn_exit", "rsm0", 0));
        RsmService.previewResumeDelete(view, delete);

        // Row 1, its cache entry and its stored file are gone. Reading that file now throws, while
        // row 0's file can still be read.
        assertEquals(Arrays.asList("parsed 0|||", "parsed 2|||"), rows(model));
        assertNull(view.getPageCache().get("rsm1"));
        assertThrows(IllegalArgumentException.class, () -> files.getInputStream("/tstpm/rsm1.pdf"));
        files.getInputStream("/tstpm/rsm0.pdf");

        // Empties the list and clears the chosen position.
        RsmService.cleanEntryData(model);

        assertTrue(model.getEntryEntity(ENTRY).isEmpty());
        assertNull(model.getValue("position"));
        assertEquals(0L, model.getDataEntity().getLong("positionid"));
    }

    /**
     * The JSON a row button sends: the button sign, the row's cache id and the row index as a
     * string.
     */
    private static JSONObject button(String btnSign, String pageCacheId, int rowIndex) {
        JSONObject map = new JSONObject();
        map.put("btnsign", btnSign);
        map.put("pagecacheid", pageCacheId);
        map.put("rowIndex", String.valueOf(rowIndex));
        return map;
    }

    private static List<String> rows(IDataModel model) {
        return model.getEntryEntity(ENTRY).stream()
                .map(r -> r.getString("fullname") + "|" + r.getString("phone") + "|" + r.getString("email") + "|"
                        + (r.getString("phone").isEmpty() ? "" : r.getString("pagecacheid")))
                .collect(Collectors.toList());
    }

    @Test
    void refreshAppFileHeaderRefreshesTheHeadAndShowsThePortraitAgain() {
        // A candidate, its application file and a resume that points to the file, so the job can
        // find the file's candidate.
        long stdRsm = save("tstpm_stdrsm", "fullname", "Li Lei").getLong("id");
        long appFile = save("tspr_appfile", "name", "Li Lei", "stdrsm", stdRsm).getLong("id");
        DynamicObject rsm = save("tstpm_srrsm", "fullname", "Li Lei", "appfile", appFile);
        BaseShowParameter appFileParameter = new BaseShowParameter();
        appFileParameter.setFormId("tssrm_appfile_view");
        appFileParameter.setPkId(appFile);
        FormView appFileView = new FormView(appFileParameter);
        FormShowParameter head = new FormShowParameter();
        head.setFormId("tstpm_head_template");
        appFileView.showForm(head);
        // The head's page id is kept in the app-file view's page cache under this key; that is how
        // the job can reach the head view.
        appFileView.getPageCache().put("tstpm_head_templatepageid", head.getPageId());
        BaseShowParameter edit = new BaseShowParameter();
        edit.setFormId("tstpm_srrsm");
        edit.setPkId(rsm.getLong("id"));
        // The edit form is shown second, so the portrait the job shows next is the third form on
        // the app-file view.
        appFileView.showForm(edit);
        FormView headView = (FormView) appFileView.getView(head.getPageId());
        FormView currentView = (FormView) appFileView.getView(edit.getPageId());

        RsmService.refreshAppFileHeader(currentView.getModel().getDataEntity(), appFileView, currentView);

        // The head template is told to run its refresh operation.
        assertEquals("refresh", headView.getRecords("invokeOperation").get(0).getText());
        List<Object> sent = currentView.getRecords("sendFormAction").stream().map(r -> r.getArgs()[0])
                .collect(Collectors.toList());
        // The head view is updated first and the app-file view second.
        assertEquals(Arrays.asList(headView, appFileView), sent);
        // Index 2, because the head and edit forms were shown first.
        FormShowParameter portrait = appFileView.getShownForms().get(2);
        // The portrait panel is opened with the application file's and the candidate's ids as
        // custom parameters.
        assertEquals(appFile, ((Number) portrait.getCustomParam("appfileid")).longValue());
        assertEquals(stdRsm, ((Number) portrait.getCustomParam("stdrsm")).longValue());
        assertEquals("portraitpanel", portrait.getOpenStyle().getTargetKey());
    }

    @Test
    void handlerRsmExpInfoSortsTheCachedRowsOntoTheResumeWithNewIds() {
        long college = save("hbss_college", "name", "Wuhan University").getLong("id");
        DynamicObject rsm = RsmJobData.row("tstpm_srrsm", "id", ID.genLongId());
        FormView form = view("tstpm_srrsm");
        IPageCache cache = form.getPageCache();
        DynamicObject bachelor = exp("tstpm_srrsmeduexp", "2008-09-01", "2012-06-30", "specialtyname", "Math",
                "schoolname", college);
        DynamicObject master = exp("tstpm_srrsmeduexp", "2012-09-01", "2015-06-30", "specialtyname", "Physics");
        cache(cache, "tstpm_srrsmeduexp", bachelor, master);
        // Work rows cached oldest first.
        cache(cache, "tstpm_srrsmworkexp", exp("tstpm_srrsmworkexp", "2015-07-01", "2018-06-30", "companyname", "A Co"),
                exp("tstpm_srrsmworkexp", "2018-07-01", "2021-06-30", "companyname", "B Co"));
        AppResumeBo bo = new AppResumeBo(rsm);

        // Reads each experience section from the cache, keyed by its entity name, and puts the
        // rows onto the resume object.
        RsmService.handlerRsmExpInfo(bo, cache);

        List<DynamicObject> edu = bo.getEntryList("tstpm_srrsmeduexp");
        // Sorted newest first by dates: the 2012–2015 row comes before the 2008–2012 one.
        assertEquals("Physics Math", edu.get(0).getString("specialtyname") + " " + edu.get(1).getString("specialtyname"));
        // Only the first, latest row is marked as the highest education.
        assertTrue(edu.get(0).getBoolean("ishighestedu") && !edu.get(1).getBoolean("ishighestedu"));
        // The resume header takes its highest specialty from the first education row and its
        // recent company from the first work row.
        assertEquals("Physics B Co", rsm.getString("highestspecialty") + " " + rsm.getString("recentcompany"));
        assertEquals("B Co", bo.getEntryList("tstpm_srrsmworkexp").get(0).getString("companyname"));
        // Each row is linked to the resume and gets a fresh id, so no id from the cached copy is
        // reused.
        for (DynamicObject row : edu) {
            assertEquals(rsm.getLong("id"), row.getLong("rsm_id"));
            assertTrue(row.getLong("id") != 0L && row.getLong("id") != bachelor.getLong("id")
                    && row.getLong("id") != master.getLong("id"));
        }
        assertEquals("Wuhan University", edu.get(1).getString("schoolname.name"));
        // a section with nothing cached gets no rows
        assertNull(bo.getEntryList("tstpm_srrsmprjexp"));

        // a resume object whose rows are already in it
        DynamicObject other = RsmJobData.row("tstpm_srrsm", "id", ID.genLongId());
        // The one-argument overload works on rows already on the object and reads no cache.
        AppResumeBo given = new AppResumeBo(other);
        List<DynamicObject> work = new ArrayList<>(Arrays.asList(
                exp("tstpm_srrsmworkexp", "2010-01-01", "2012-01-01", "companyname", "C Co"),
                exp("tstpm_srrsmworkexp", "2013-01-01", "2016-01-01", "companyname", "D Co")));
        given.setEntry("tstpm_srrsmworkexp", work);

        RsmService.handlerRsmExpInfo(given);

        List<DynamicObject> sorted = given.getEntryList("tstpm_srrsmworkexp");
        // Sorted newest first: the 2013–2016 row comes before the 2010–2012 one.
        assertEquals("D Co C Co", sorted.get(0).getString("companyname") + " " + sorted.get(1).getString("companyname"));
        assertEquals("D Co", other.getString("recentcompany"));
        assertEquals(Arrays.asList(other.getLong("id"), other.getLong("id")),
                sorted.stream().map(r -> r.getLong("rsm_id")).collect(Collectors.toList()));
        // Both rows get their own id.
        assertNotEquals(sorted.get(0).getLong("id"), sorted.get(1).getLong("id"));
        assertNull(given.getEntryList("tstpm_srrsmeduexp"));
    }

    /** An experience row with a new id, its dates and the given field/value pairs. */
    static DynamicObject exp(String entity, String start, String end, Object... fieldValues) {
        // The field/value pairs are set first, so the id and the dates below win over any pair
        // with the same key.
        DynamicObject row = RsmJobData.row(entity, fieldValues);
        row.set("id", ID.genLongId());
        row.set("startdate", date(start));
        row.set("endingdate", date(end));
        return row;
    }

    /** As the experience lists of the form keep their rows: under the entity's name. */
    private static void cache(IPageCache cache, String entity, DynamicObject... rows) {
        ResumeUtilsHelper.serializeDynamicObject(cache, entity, Arrays.asList(rows));
    }

    @Test
    void updateSalaryInfosWritesTheSalariesAndUpdatesTheCandidate() {
        // Two currencies, so expected and current salaries can carry different ones.
        long cny = save("bd_currency", "name", "CNY").getLong("id");
        long usd = save("bd_currency", "name", "USD").getLong("id");
        long position = save("tspr_position", "name", "Clerk").getLong("id");
        long liLei = StdRsmFixture.resume("Li Lei", "138", "1");
        long hanMei = StdRsmFixture.resume("Han Mei", "137", "1");
        long liLeiFile = appFile(liLei, position, "139");
        long hanMeiFile = appFile(hanMei, position, "137");
        List<Map<String, Object>> params = new ArrayList<>();
        // The id and amounts are passed as strings here and as numbers for the second file, so
        // both kinds are accepted.
        params.add(salary(String.valueOf(liLeiFile), "20000", "15000.50", cny, cny));
        params.add(salary(hanMeiFile, 3000, 2500, usd, cny));

        RsmService.updateSalaryInfos(params);
        // A null list is accepted and changes nothing.
        RsmService.updateSalaryInfos(null);

        HRBaseServiceHelper resumes = new HRBaseServiceHelper("tstpm_rsm");
        // The saved resume is found through the application file's appres id.
        DynamicObject first = resumes.queryOne(new HRBaseServiceHelper("tspr_appfile").loadSingle(liLeiFile).getLong("appres"));
        // compareTo ignores scale, so a stored 20000.00 still equals 20000.
        assertEquals(0, new BigDecimal("20000").compareTo(first.getBigDecimal("exptmonsal")));
        assertEquals(0, new BigDecimal("15000.50").compareTo(first.getBigDecimal("curmonsal")));
        assertEquals("CNY CNY", first.getString("exptmonsalcurc.name") + " " + first.getString("curmonsalcurc.name"));
        DynamicObject second = resumes.queryOne(new HRBaseServiceHelper("tspr_appfile").loadSingle(hanMeiFile).getLong("appres"));
        // stripTrailingZeros turns a stored 3000.00 into 3E+3, and toPlainString writes that back
        // as 3000.
        assertEquals("3000 USD", second.getBigDecimal("exptmonsal").stripTrailingZeros().toPlainString() + " "
                + second.getString("exptmonsalcurc.name"));
        assertEquals("Li Lei", first.getString("fullname"), "the rest of the resume is kept");
        // the candidate is updated from the resume: a new version with the resume's phone
        HRBaseServiceHelper candidates = new HRBaseServiceHelper("tstpm_stdrsm");
        assertEquals("139", candidates.loadSingle(liLei).getString("phone"));
        // Two candidate rows with this boid and sourcevid 0 after the update.
        assertEquals(2, candidates.query(new QFilter("boid", "=", liLei).and("sourcevid", "=", 0L).toArray()).length);
        assertEquals("137", candidates.loadSingle(hanMei).getString("phone"));
    }

    /** The candidate's application for the position, with its resume (given the phone) and delivery. */
    private static long appFile(long candidate, long position, String phone) {
        // The resume is saved before the application file, which needs its id. The link back from
        // the resume is then set in a separate update.
        DynamicObject candidateDy = new HRBaseServiceHelper("tstpm_stdrsm").loadSingle(candidate);
        long delivery = save("tstpm_srrdelivery", "applytime", new Date()).getLong("id");
        DynamicObject rsm = save("tstpm_rsm", "fullname", candidateDy.getString("fullname"), "phone", phone,
                "stdrsm", candidate, "delivery", delivery);
        DynamicObject appFile = save("tspr_appfile", "name", rsm.getString("fullname"), "stdrsm", candidate,
                "position", position, "appres", rsm.getLong("id"), "deliveryrec", delivery, "filestatus", "A");
        update(rsm, "appfile", appFile.getLong("id"));
        return appFile.getLong("id");
    }

    private static Map<String, Object> salary(Object appFileId, Object exptmonsal, Object curmonsal, long exptCurrency,
                                              long curCurrency) {
        // Each key is a name the salary job reads from an entry.
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("appfileId", appFileId);
        param.put("exptmonsal", exptmonsal);
        param.put("curmonsal", curmonsal);
        param.put("exptmonsalcurc", exptCurrency);
        param.put("curmonsalcurc", curCurrency);
        return param;
    }
}
