/*
 * Exercises RsmCommonHelper against a tstpm_srrsm form view from StoreTestBase. It covers
 * required-field, phone/email and administrative-division checks, the working-years and age
 * displays, panel visibility, opening the application file, and copying one resume row onto
 * another. Each failing check returns a message and also records a fieldTip on the view. The tests
 * therefore read the view's recorded calls, in order, to see which fields were flagged.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FieldTip;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class RsmCommonHelperTest extends StoreTestBase {

    /**
     * Renders each recorded fieldTip call as "fieldKey:tip" in recording order, so a whole run of
     * tips can be compared as one string.
     */
    private static List<String> tips(FormView view) {
        return view.getRecords("fieldTip").stream()
                .map(r -> ((FieldTip) r.getArgs()[0]).getFieldKey() + ":" + ((FieldTip) r.getArgs()[0]).getTip())
                .collect(Collectors.toList());
    }

    @Test
    void resumeFormChecks() {
        FormView view = form("tstpm_srrsm", null);
        DynamicObject data = view.getModel().getDataEntity();
        // Only gender is filled, so checkMustInput reports fullname and birthday together in one
        // message and flags each field with its own tip.
        data.set("gender", "1");
        assertEquals("请填写“姓名”、“出生日期”。", RsmCommonHelper.checkMustInput(data, view));
        assertEquals("手机号码和邮箱至少填写一项。", RsmCommonHelper.checkPhoneEmail(data, view, "phone", "email"));
        // Index 2 is the phone tip because checkMustInput already recorded two tips. Its delete
        // rule carries both the phone and email keys.
        FieldTip phoneTip = (FieldTip) view.getRecords("fieldTip").get(2).getArgs()[0];
        assertArrayEquals(new String[]{"phone", "email"}, phoneTip.getDeleteRule().getFieldKeys());
        assertEquals("[fullname:值不能为空。, birthday:值不能为空。, phone:手机号码和邮箱至少填写一项。, "
                + "email:手机号码和邮箱至少填写一项。]", tips(view).toString());

        data.set("fullname", "Li Lei");
        data.set("birthday", new Date());
        data.set("email", "li.lei@example.com");
        // With fullname, birthday and a well-formed email set, all three checks return null; an
        // unset phone is not treated as a format error.
        assertNull(RsmCommonHelper.checkMustInput(data, view));
        assertNull(RsmCommonHelper.checkPhoneEmail(data, view, "phone", "email"));
        assertNull(RsmCommonHelper.validPhoneEmail(data, view));
        data.set("phone", "12345");
        data.set("email", "li.lei");
        // Both values are malformed, but only the phone message comes back, so phone is validated
        // before email. Once phone is valid, the email error surfaces.
        assertEquals("手机号码格式不正确。", RsmCommonHelper.validPhoneEmail(data, view));
        data.set("phone", "13900000001");
        assertEquals("邮箱格式不正确。", RsmCommonHelper.validPhoneEmail(data, view));

        // A level-2 division with a level-3 child. rgstprmtrsd must reach the child's depth and
        // nativeplace the parent's, as the following failures show.
        DynamicObject city = save("bd_admindivision", "name", "Harbin", "level", 2);
        DynamicObject district = save("bd_admindivision", "name", "Daoli", "level", 3, "parent", city.getPkValue());
        data.set("rgstprmtrsd", city.getString("id"));
        assertEquals("请至少选择到区县一级。", RsmCommonHelper.checkAdminDivision(data, view));
        data.set("rgstprmtrsd", district.getString("id"));
        data.set("nativeplace", save("bd_admindivision", "name", "China", "level", 1).getString("id"));
        assertEquals("请至少选择到市一级。", RsmCommonHelper.checkAdminDivision(data, view));
        data.set("nativeplace", city.getString("id"));
        assertNull(RsmCommonHelper.checkAdminDivision(data, view));
        // An id of "0" and a blank id count as nothing selected, so neither field is checked and
        // null is returned.
        data.set("rgstprmtrsd", "0");
        data.set("nativeplace", "");
        assertNull(RsmCommonHelper.checkAdminDivision(data, view));
        // Passing checks add no tips. Tips 0–3 come from the first two checks, 4 and 5 from the
        // two validPhoneEmail failures, and 6 and 7 from the two division failures.
        assertEquals("rgstprmtrsd:请至少选择到区县一级。", tips(view).get(6));
        assertEquals("nativeplace:请至少选择到市一级。", tips(view).get(7));
    }

    @Test
    void shownWorkYearsAndAge() {
        FormView view = form("tstpm_srrsm", null);
        // 25 months = 2 × 12 + 1, hence two years and one month.
        RsmCommonHelper.setShowWorkYears(25, view);
        assertEquals("2年1个月", view.getModel().getValue("showworkingyears"));
        RsmCommonHelper.setShowAge(view);
        // Without a birthday, the age stays 0.
        assertEquals(0, view.getModel().getDataEntity().getInt("age"));
        // A birthday at midnight exactly thirty years back gives age 30. The second recorded view
        // refresh targets the age field.
        view.getModel().setValue("birthday",
                Date.from(LocalDate.now().minusYears(30).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        RsmCommonHelper.setShowAge(view);
        assertEquals(30, view.getModel().getDataEntity().getInt("age"));
        assertEquals("age", view.getRecords("updateView").get(1).getArgs()[0]);
    }

    @Test
    void simpleResumePanelsAndAppFileForm() {
        FormView view = form("tstpm_srrsm", null);
        // The same call shows the candidate panel and hides education on tstpm_srrsm but does the
        // reverse on tstpm_srrsmupdate, so the result depends on the form id.
        RsmCommonHelper.showSimpleRsm(view, true);
        assertTrue(((Control) view.getControl("panel_candidateinfo")).isVisible());
        assertFalse(((Control) view.getControl("advpanel_eduexp")).isVisible());
        FormView other = form("tstpm_srrsmupdate", null);
        RsmCommonHelper.showSimpleRsm(other, true);
        assertFalse(((Control) other.getControl("panel_candidateinfo")).isVisible());
        assertTrue(((Control) other.getControl("advpanel_eduexp")).isVisible());

        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        RsmCommonHelper.showAppFile(view, rsm.getLong("appfile"), "保存成功");
        // Without view permission on tsrsc_appfile_view, the helper only raises an error
        // notification and opens nothing.
        assertEquals("没有应聘档案的查看权限。", view.getRecords("errorNotification").get(0).getText());
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tsrsc_appfile_view", "47150e89000000ac");
        RsmCommonHelper.showAppFile(view, rsm.getLong("appfile"), "保存成功");
        // An unknown app file id adds a second error notification instead of a form, so exactly
        // one form is shown in total.
        RsmCommonHelper.showAppFile(view, 404L, "保存成功");
        assertEquals(1, view.getShownForms().size());
        BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("tsrsc_appfile_view", shown.getFormId());
        assertEquals(rsm.getLong("appfile"), shown.getPkId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("保存成功", shown.getCustomParam("successMsg"));
        assertEquals(2, view.getRecords("errorNotification").size());
    }

    @Test
    void copyResumeKeepsIdentityAndLinks() {
        // copyResume fills the target's fields from the source but keeps the target's id and
        // stdrsm. The source's appfile and delivery links are not carried over.
        DynamicObject from = resume("Li Lei", "13900000001", "A");
        DynamicObject to = row("tstpm_srrsm", "id", 7L, "stdrsm", 0L, "fullname", "Old");
        RsmCommonHelper.copyResume(from, to);
        assertEquals(7L, to.getLong("id"));
        assertEquals(0L, to.getLong("stdrsm"));
        assertEquals(0L, to.getLong("appfile"));
        assertEquals(0L, to.getLong("delivery"));
        assertEquals("Li Lei", to.getString("fullname"));
        assertEquals("13900000001", to.getString("phone"));
    }
}
