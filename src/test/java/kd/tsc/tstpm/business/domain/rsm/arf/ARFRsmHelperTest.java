/*
 * Tests ARFRsmHelper's static handlers for the registration resume form and its experience
 * sub-forms. The handlers run on FormView objects built by form, open and show, and the tests read
 * back the forms, confirms and notifications those views record. The tests cover working-years
 * display, the date limits between start and end, the "ishitherto" switch, rows serialized in the
 * page cache, list cell text, the check that the app file status allows editing, opening the six
 * experience lists, and finding and saving registration resumes.
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tsc.tstpm.StoreTestBase;

class ARFRsmHelperTest extends StoreTestBase {

    private static final String FORM = "tstpm_srscarfmarfrsm";
    private static final String WORK = "tstpm_srscarfmrsmworkexp";

    /**
     * The registration resume tstpm_arfrsm that an app file names; the form tstpm_srscarfmarfrsm shows the
     * same row.
     */
    private static DynamicObject registration(String appFileStatus) {
        // The app file is stored first so its id can go into the resume, and update then writes
        // the link back to the app file.
        DynamicObject appFile = save("tspr_appfile", "filestatus", appFileStatus);
        DynamicObject arfRsm = save("tstpm_arfrsm", "fullname", "Li Lei", "appfile", appFile.getPkValue());
        update(appFile, "arfrsm", arfRsm.getPkValue());
        return arfRsm;
    }

    private static void change(FormView view, String field, Object newValue) {
        // Builds the event the form would raise: the property comes from the work entity's
        // metadata, with one change on row 0 from null to the new value. The handler is called
        // directly with it.
        ARFRsmHelper.handleExpEditPropertyChange(new PropertyChangedArgs(EntityMetadataCache.getDataEntityType(WORK)
                .getProperty(field), new ChangeData[]{new ChangeData(0, null, newValue)}), view);
    }

    @Test
    void registrationFormFieldsAndExperienceDates() {
        FormView view = form(FORM, registration("A").getPkValue());
        // A date 14 months ago gives workingyears 14, shown as 1 year and 2 months.
        ARFRsmHelper.handlerPartwtChange(monthsAgo(14), view);
        assertEquals(14, view.getModel().getDataEntity().getInt("workingyears"));
        assertEquals("1年2个月", view.getModel().getValue("showworkingyears"));
        // A null date clears the stored value.
        ARFRsmHelper.handlerPartwtChange(null, view);
        assertNull(view.getModel().getValue("workingyears"));
        // dealDateTime is false on the resume form itself and true on the work sub-form opened
        // from it.
        assertFalse(ARFRsmHelper.dealDateTime(view.getModel()));

        FormView workView = open(view, WORK);
        assertTrue(ARFRsmHelper.dealDateTime(workView.getModel()));
        // The end date is set before the data is bound, so handleRsmExpAfterBindData already sees
        // it.
        workView.getModel().setValue("endingdate", monthsAgo(2));
        ARFRsmHelper.handleRsmExpAfterBindData(workView);
        // With the end 2 months ago and the start 20 months ago, each date picker is limited by
        // the other's value.
        change(workView, "startdate", monthsAgo(20));
        assertEquals(monthsAgo(2), ((DateEdit) workView.getControl("startdate")).getMaxDate());
        assertEquals(monthsAgo(20), ((DateEdit) workView.getControl("endingdate")).getMinDate());
        workView.getModel().setValue("ishitherto", true);
        // The model value is set before each change event. Ticking the box disables the end date
        // and clears it, and unticking it enables the field again.
        change(workView, "ishitherto", true);
        assertFalse(((Control) workView.getControl("endingdate")).isEnable());
        assertNull(workView.getModel().getDataEntity().getDate("endingdate"));
        workView.getModel().setValue("ishitherto", false);
        change(workView, "ishitherto", false);
        assertTrue(((Control) workView.getControl("endingdate")).isEnable());
    }

    @Test
    void cachedRowsConfirmsAndListCells() {
        FormView view = form(FORM, null);
        DynamicObject first = row(WORK, "id", 21L, "companyname", "Old Co");
        // Two work rows are serialized together into the parent's page cache under the entity
        // name.
        view.getPageCache().put(WORK, DynamicObjectSerializeUtil.serialize(new Object[]{first,
                row(WORK, "id", 22L, "companyname", "New Co")}, first.getDynamicObjectType()));
        BizDataEventArgs args = new BizDataEventArgs();
        // The sub-form opened with pkId 22 and dataSource "1" gets row 22 from the parent's cache
        // as its data entity.
        ARFRsmHelper.setExpEditDataModel(args, open(view, WORK, "pkId", 22L, "dataSource", "1"), WORK);
        assertEquals("New Co", args.getDataEntity().getString("companyname"));
        ARFRsmHelper.deleteCacheData(view.getPageCache(), 22L, WORK);
        // Once both cached ids are removed, the cache entry itself is gone, so get answers null.
        ARFRsmHelper.deleteCacheData(view.getPageCache(), 21L, WORK);
        assertNull(view.getPageCache().get(WORK));
        FormView workView = open(view, WORK);
        ARFRsmHelper.showConfirmDeleteRsmExp(WORK, workView);
        // A list of changed field names in the sub-form's cache makes showDataChangeForm return
        // true and post a confirm on the parent. The confirm text puts the "following content has
        // been modified" label before that list.
        workView.getPageCache().put(WORK, "公司名称");
        assertTrue(ARFRsmHelper.showDataChangeForm(workView, view, new ConfirmCallBackListener("close")));
        assertEquals("以下内容已修改：公司名称", view.getRecords("confirm").get(0).getArgs()[1]);

        // From 26 months ago to 1 month ago is 25 months, shown as 2 years and 1 month.
        DynamicObject work = row(WORK, "startdate", monthsAgo(26), "endingdate", monthsAgo(1), "industrytype",
                save("hbss_industrytype", "number", "1210_S").getPkValue(), "industrytypetxt", "Games");
        assertEquals("2年1个月", pack(work, "showlength", view));
        // For the industry stored with number "1210_S", the name cell shows the typed
        // industrytypetxt.
        assertEquals("Games", pack(work, "industrytype.name", view));
        DynamicObject lang = row("tstpm_srscarfmrsmlangabl", "languagename", save("tsrbd_language", "number",
                "1080_S").getPkValue(), "othlanguagetype", "Esperanto", "langcertscore", new BigDecimal("0.00"));
        // The same rule holds for the language stored with number "1080_S": its name cell shows
        // othlanguagetype.
        assertEquals("Esperanto", pack(lang, "languagename.name", view));
        // A zero score and an empty literacy both show as "-".
        assertEquals("-", pack(lang, "langcertscore", view));
        assertEquals("-", pack(lang, "literacy.name", view));
    }

    private static Object pack(DynamicObject rowData, String fieldKey, FormView view) {
        // The column's property comes from the key's first segment, so "industrytype.name"
        // resolves through industrytype.
        PackageDataEvent event = new PackageDataEvent(new ColumnDesc(fieldKey,
                rowData.getDataEntityType().getProperty(fieldKey.split("\\.")[0])), rowData, "");
        ARFRsmHelper.rsmExpListPackageData(event, view);
        return event.getFormatValue();
    }

    @Test
    void editingNeedsTheAppFileInProcess() {
        DynamicObject open = registration("A");
        DynamicObject closed = registration("B");
        FormView parent = form(FORM, null);
        // An app file with status "A" allows editing, and so does a form opened with no resume.
        // Status "B" refuses and posts a tip on the parent.
        assertTrue(ARFRsmHelper.appFileValidCanEdit(show(parent, FORM, open.getPkValue())));
        assertTrue(ARFRsmHelper.appFileValidCanEdit(show(parent, FORM, null)));
        assertFalse(ARFRsmHelper.appFileValidCanEdit(show(parent, FORM, closed.getPkValue())));
        assertEquals("应聘档案不在处理中，不能编辑简历。", parent.getRecords("tipNotification").get(0).getText());

        FormView rsmView = form(FORM, closed.getPkValue());
        FormView workView = open(open(rsmView, "tstpm_list_rsm"), WORK);
        // Although the form shows the closed resume, the check follows the app file of the resume
        // that each work row belongs to.
        assertTrue(ARFRsmHelper.rsmExpValidCanEdit(save(WORK, "rsm", open.getPkValue()).getLong("id"), WORK, workView));
        assertFalse(ARFRsmHelper.rsmExpValidCanEdit(save(WORK, "rsm", closed.getPkValue()).getLong("id"), WORK,
                workView));
        // Only the failing row posts a tip, on the top resume form.
        assertEquals(1, rsmView.getRecords("tipNotification").size());
    }

    @Test
    void experienceListsOpenAndTheirPagesAreKept() {
        DynamicObject arfRsm = registration("A");
        FormView view = form(FORM, arfRsm.getPkValue());
        view.getFormShowParameter().setCustomParam("dataSource", "1");
        // Grants that permission item on the form to the test user and org, so the lists below
        // open with rights.
        PermissionServiceHelper.grant(USER_ID, ORG_ID, FORM, "47150e89000000ac");
        ARFRsmHelper.reloadExpList(view);
        // Exactly six lists open, in this order.
        assertEquals(Arrays.asList(WORK, "tstpm_srscarfmrsmprjexp", "tstpm_srscarfmrsmeduexp",
                "tstpm_srscarfmrsmlangabl", "tstpm_srscarfmrsmawrhon", "tstpm_srscarfmrsminterexp"),
                view.getShownForms().stream().map(p -> ((ListShowParameter) p).getBillFormId())
                        .collect(Collectors.toList()));
        // Index 4 is the awards list.
        ListShowParameter awards = (ListShowParameter) view.getShownForms().get(4);
        assertEquals("flexpanelcontent_awrhon", awards.getOpenStyle().getTargetKey());
        assertEquals(arfRsm.getPkValue().toString(), awards.getCustomParam("rsm_id"));
        assertEquals("1", awards.getCustomParam("dataSource"));
        assertTrue(awards.isHasRight());
        // Each list's page id is kept in the parent's cache under "pageid_" followed by the entity
        // name.
        assertEquals(awards.getPageId(), view.getPageCache().get("pageid_tstpm_srscarfmrsmawrhon"));

        // After the grants are cleared, a form with no resume opens its list with rsm_id "0" and
        // no right.
        PermissionServiceHelper.clear();
        FormView other = form(FORM, null);
        ARFRsmHelper.reloadRsmExpView(WORK, "flexpanelcontent_workexp", null, other);
        ListShowParameter work = (ListShowParameter) other.getShownForms().get(0);
        // rsm_id is passed as text, so the absent resume becomes "0".
        assertEquals("0", work.getCustomParam("rsm_id"));
        assertFalse(work.isHasRight());
    }

    @Test
    void findsAndSavesRegistrationResumes() {
        DynamicObject arfRsm = ARFRsmHelper.findOne(registration("A").getLong("id"));
        arfRsm.set("fullname", "Li Lei (ARF)");
        ARFRsmHelper.saveRsm(arfRsm);
        // The saved change is read back through the common helper's ARFRsmHelper, named in full
        // because it shares this class's simple name.
        assertEquals("Li Lei (ARF)", kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmHelper.getInstance()
                .loadSingle(arfRsm.getPkValue()).getString("fullname"));
        // The second argument is null here, and the lookup still finds the one resume.
        assertEquals(1, ARFRsmHelper.findRsmById(arfRsm.getLong("id"), null).length);
        DynamicObject rsm = resume("Han Mei", "13900000002", "A");
        // Finds the registration resume through the standard resume id of a resume built by
        // resume().
        assertEquals("Han Mei", ARFRsmHelper.findRsmByStdRsmIds(Arrays.asList(rsm.getLong("stdrsm")))[0]
                .getString("fullname"));
    }
}
