/*
 * Tests RsmHelper, the form-side helper for resumes and their experience sub-forms. It covers
 * working-years display, linked start/end date bounds, loading edited rows from cache or store,
 * cache removal, delete and unsaved-change confirmations, list cell formatting, edit permission by
 * application-file state, embedding experience lists, and resume queries. The views record UI
 * calls by name (updateView, confirm, tipNotification, sendFormAction), and the asserts inspect
 * those records.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tsc.tstpm.StoreTestBase;

class RsmHelperTest extends StoreTestBase {

    private static final String EDU = "tstpm_srrsmeduexp";

    @Test
    void resumeFormFieldsAndExperienceDates() {
        FormView rsmView = form("tstpm_srrsm", resume("Li Lei", "13900000001", "A").getPkValue());
        // A part-time start 38 months ago gives workingyears 38 and shows "3年2个月" (38 = 3 × 12 +
        // 2), with three recorded view refreshes. A null start clears the shown text.
        RsmHelper.handlerPartwtChange(monthsAgo(38), rsmView);
        assertEquals(38, rsmView.getModel().getDataEntity().getInt("workingyears"));
        assertEquals("3年2个月", rsmView.getModel().getValue("showworkingyears"));
        assertEquals(3, rsmView.getRecords("updateView").size());
        RsmHelper.handlerPartwtChange(null, rsmView);
        assertNull(rsmView.getModel().getValue("showworkingyears"));
        // dealDateTime returns false for the resume model and true once an experience model has
        // both start and end dates.
        assertFalse(RsmHelper.dealDateTime(rsmView.getModel()));

        FormView eduView = open(rsmView, EDU);
        eduView.getModel().setValue("startdate", monthsAgo(48));
        eduView.getModel().setValue("endingdate", monthsAgo(12));
        assertTrue(RsmHelper.dealDateTime(eduView.getModel()));
        // After binding, the start picker's maximum is the end date and the end picker's minimum
        // is the start date. Each later change moves the opposite bound.
        RsmHelper.handleRsmExpAfterBindData(eduView);
        DateEdit startEdit = eduView.getControl("startdate");
        DateEdit endEdit = eduView.getControl("endingdate");
        assertEquals(monthsAgo(12), startEdit.getMaxDate());
        assertEquals(monthsAgo(48), endEdit.getMinDate());
        RsmHelper.handleExpEditPropertyChange(change(EDU, "startdate", monthsAgo(24)), eduView);
        assertEquals(monthsAgo(24), endEdit.getMinDate());
        RsmHelper.handleExpEditPropertyChange(change(EDU, "endingdate", monthsAgo(6)), eduView);
        assertEquals(monthsAgo(6), startEdit.getMaxDate());
    }

    /**
     * Builds a change event for row 0 with a null old value.
     */
    static PropertyChangedArgs change(String entity, String field, Object newValue) {
        return new PropertyChangedArgs(EntityMetadataCache.getDataEntityType(entity).getProperty(field),
                new ChangeData[]{new ChangeData(0, null, newValue)});
    }

    @Test
    void cachedRowsAndConfirms() {
        FormView rsmView = form("tstpm_srrsm", null);
        // The cache holds two education rows with ids 11 and 12.
        DynamicObject first = row(EDU, "id", 11L, "specialtyname", "Math");
        rsmView.getPageCache().put(EDU, DynamicObjectSerializeUtil.serialize(
                new Object[]{first, row(EDU, "id", 12L, "specialtyname", "Physics")}, first.getDynamicObjectType()));
        BizDataEventArgs cached = new BizDataEventArgs();
        // dataSource "1" loads the edited row from the page cache by pkId. With dataSource "0" (id
        // 12 is not stored) or no parameters, no data entity is set.
        RsmHelper.setExpEditDataModel(cached, open(rsmView, EDU, "pkId", 12L, "dataSource", "1"), EDU);
        assertEquals("Physics", cached.getDataEntity().getString("specialtyname"));
        BizDataEventArgs stored = new BizDataEventArgs();
        RsmHelper.setExpEditDataModel(stored, open(rsmView, EDU, "pkId", 12L, "dataSource", "0"), EDU);
        RsmHelper.setExpEditDataModel(stored, open(rsmView, EDU), EDU);
        assertNull(stored.getDataEntity());
        // Removing id 11 keeps the cache entry, and an unknown id changes nothing. Removing the
        // last row deletes the cache key outright.
        RsmHelper.deleteCacheData(rsmView.getPageCache(), 11L, EDU);
        RsmHelper.deleteCacheData(rsmView.getPageCache(), 99L, EDU);
        assertNotNull(rsmView.getPageCache().get(EDU));
        RsmHelper.deleteCacheData(rsmView.getPageCache(), 12L, EDU);
        assertNull(rsmView.getPageCache().get(EDU));

        FormView eduView = open(rsmView, EDU);
        RsmHelper.showConfirmDeleteRsmExp(EDU, eduView);
        assertEquals("确定删除该条数据吗？", eduView.getRecords("confirm").get(0).getText());
        ConfirmCallBackListener listener = new ConfirmCallBackListener("close");
        // With nothing cached under the entity key, showDataChangeForm shows nothing and returns
        // false. Once a value is cached, the confirm appears on the parent view, lists the cached
        // text as changed, and offers two buttons.
        assertFalse(RsmHelper.showDataChangeForm(eduView, rsmView, listener));
        eduView.getPageCache().put(EDU, "专业");
        assertTrue(RsmHelper.showDataChangeForm(eduView, rsmView, listener));
        FormView.Record onParent = rsmView.getRecords("confirm").get(0);
        assertEquals("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", onParent.getText());
        assertEquals("以下内容已修改：专业", onParent.getArgs()[1]);
        assertEquals("[返回修改, 直接退出]", ((java.util.Map<?, ?>) onParent.getArgs()[5]).values().toString());
        eduView.getPageCache().put("edit_" + EDU, "学历");
        // With a null parent and the "edit_" prefix, the cache key becomes "edit_" plus the
        // entity, and the confirm goes to the child view itself.
        assertTrue(RsmHelper.showDataChangeForm(eduView, null, "edit_", listener));
        assertEquals("以下内容已修改：学历", eduView.getRecords("confirm").get(1).getArgs()[1]);
    }

    @Test
    void experienceListCells() {
        FormView listView = open(form("tstpm_srrsm", null), "tstpm_list_rsm");
        DynamicObject edu = row(EDU, "schoolname", save("hbss_college", "number", "30000010_S").getPkValue(),
                "othschname", "Night School", "startdate", monthsAgo(30), "endingdate", monthsAgo(5));
        // For this school record, the cell shows the free-text othschname. The length is 30 − 5 =
        // 25 months, giving "2年1个月".
        assertEquals("Night School", pack(edu, "schoolname.name", listView));
        assertEquals("2年1个月", pack(edu, "showlength", listView));
        DynamicObject work = row("tstpm_srrsmworkexp", "startdate", monthsAgo(14), "ishitherto", true,
                "industrytype", save("hbss_industrytype", "number", "1210_S").getPkValue(), "othindustry", "Games",
                "workaddress", "Harbour");
        // An ongoing job counts to now: 14 months gives "1年2个月". The industry cell shows
        // othindustry, and the city cell shows workaddress.
        assertEquals("1年2个月", pack(work, "showlength", listView));
        assertEquals("Games", pack(work, "industrytype.name", listView));
        assertEquals("Harbour", pack(work, "city.name", listView));
        DynamicObject lang = row("tstpm_srrsmlangabl", "languagename", save("tsrbd_language", "number", "1080_S")
                .getPkValue(), "othlanguagetype", "Esperanto", "langcertscore", BigDecimal.ZERO);
        // The language cell shows othlanguagetype. A zero score prints "-", and the unset
        // listening/speaking ability prints its label followed by "-".
        assertEquals("Esperanto", pack(lang, "languagename.name", listView));
        assertEquals("-", pack(lang, "langcertscore", listView));
        assertEquals("听说能力：-", pack(lang, "listandspkabl.name", listView));
        listView.getFormShowParameter().setStatus(OperationStatus.VIEW);
        // In VIEW status, the operationstatus column formats as 2.
        assertEquals(2, pack(lang, "operationstatus", listView));
    }

    /**
     * Looks up the property by the key's text before the first dot, so "schoolname.name" binds the
     * schoolname property. It then returns the value the helper formatted.
     */
    private static Object pack(DynamicObject rowData, String fieldKey, FormView view) {
        PackageDataEvent event = new PackageDataEvent(new ColumnDesc(fieldKey,
                rowData.getDataEntityType().getProperty(fieldKey.split("\\.")[0])), rowData, "");
        RsmHelper.rsmExpListPackageData(event, view);
        return event.getFormatValue();
    }

    @Test
    void editingNeedsTheAppFileInProcess() {
        DynamicObject open = resume("Li Lei", "13900000001", "A");
        DynamicObject closed = resume("Han Mei", "13900000002", "B");
        FormView parent = form("tstpm_srrsm", null);
        // The last argument of resume() sets the app file state. The "A" file and a new resume
        // (null id) allow editing.
        assertTrue(RsmHelper.appFileValidCanEdit(show(parent, "tstpm_srrsm", open.getPkValue())));
        assertTrue(RsmHelper.appFileValidCanEdit(show(parent, "tstpm_srrsm", null)));
        FormView closedView = show(parent, "tstpm_srrsm", closed.getPkValue());
        // A refused edit shows the tip on the parent view, and the closed view records a
        // sendFormAction aimed at the parent.
        assertFalse(RsmHelper.appFileValidCanEdit(closedView));
        assertEquals("应聘档案不在处理中，不能编辑简历。", parent.getRecords("tipNotification").get(0).getText());
        assertSame(parent, closedView.getRecords("sendFormAction").get(0).getArgs()[0]);

        FormView rsmView = form("tstpm_srrsm", closed.getPkValue());
        FormView expView = open(open(rsmView, "tstpm_list_rsm"), EDU);
        // Experience rows are checked through the resume they belong to, and an unknown row id is
        // allowed. The single tip lands on the resume view two levels up.
        assertTrue(RsmHelper.rsmExpValidCanEdit(save(EDU, "rsm", open.getPkValue()).getLong("id"), EDU, expView));
        assertTrue(RsmHelper.rsmExpValidCanEdit(404L, EDU, expView));
        assertFalse(RsmHelper.rsmExpValidCanEdit(save(EDU, "rsm", closed.getPkValue()).getLong("id"), EDU, expView));
        assertEquals(1, rsmView.getRecords("tipNotification").size());
    }

    @Test
    void experienceListsOpenInTheirContainers() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        FormView rsmView = form("tstpm_srrsm", rsm.getPkValue());
        rsmView.getFormShowParameter().setCustomParam("dataSource", "0");
        rsmView.getFormShowParameter().setStatus(OperationStatus.EDIT);
        // reloadExpList opens five tstpm_list_rsm lists in the order work, project, education,
        // language, relation.
        RsmHelper.reloadExpList(rsmView);
        assertEquals(Arrays.asList("tstpm_srrsmworkexp", "tstpm_srrsmprjexp", EDU, "tstpm_srrsmlangabl",
                "tstpm_srrsmworkrela"), rsmView.getShownForms().stream()
                .map(p -> ((ListShowParameter) p).getBillFormId()).collect(Collectors.toList()));
        // Each list goes into its own flexpanelcontent target and carries rsm_id, dataSource and
        // the edit status. Without permission on tstpm_srrsm, hasRight is false.
        ListShowParameter eduList = (ListShowParameter) rsmView.getShownForms().get(2);
        assertEquals("tstpm_list_rsm", eduList.getFormId());
        assertEquals("flexpanelcontent_eduexp", eduList.getOpenStyle().getTargetKey());
        assertEquals(rsm.getPkValue().toString(), eduList.getCustomParam("rsm_id"));
        assertEquals("0", eduList.getCustomParam("dataSource"));
        assertEquals(OperationStatus.EDIT, eduList.getStatus());
        assertFalse(eduList.isHasRight());

        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_srrsm", "47150e89000000ac");
        FormView newView = form("tstpm_srrsm", null);
        // After the grant, hasRight is true. A new resume passes rsm_id "0".
        RsmHelper.reloadRsmExpView(EDU, "flexpanelcontent_eduexp", null, newView);
        ListShowParameter newList = (ListShowParameter) newView.getShownForms().get(0);
        assertEquals("0", newList.getCustomParam("rsm_id"));
        assertTrue(newList.isHasRight());
    }

    @Test
    void findsAndSavesResumes() {
        DynamicObject first = resume("Li Lei", "13900000001", "A");
        DynamicObject second = resume("Han Mei", "13900000002", "A");
        // findOne returns null for an unknown id. findRsmById returns one row both with a field
        // list and with null.
        assertNull(RsmHelper.findOne(404L));
        assertEquals(second.getLong("appfile"), RsmHelper.findRsmById(second.getLong("id"), "id,appfile")[0]
                .getLong("appfile"));
        assertEquals(1, RsmHelper.findRsmById(second.getLong("id"), null).length);
        // Pushing createtime a minute ahead puts this resume first, so results are ordered by
        // createtime, newest first. The unknown stdrsm id 404 is skipped.
        second.set("createtime", new Date(System.currentTimeMillis() + 60_000L));
        second.set("fullname", "Han Meimei");
        RsmHelper.saveRsm(second);
        assertArrayEquals(new Object[]{"Han Meimei", "Li Lei"}, Arrays.stream(RsmHelper.findRsmByStdRsmIds(
                Arrays.asList(first.getLong("stdrsm"), second.getLong("stdrsm"), 404L)))
                .map(r -> r.getString("fullname")).toArray());
    }
}
