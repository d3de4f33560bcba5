/*
 * Drives StdRsmDetailHelper on a resume detail page built in memory. Setup saves experience,
 * language and contact rows under the resume's version, reads the resume and each entry entity
 * through StdRsmServiceHelper, and hands them to initPageData to fill the model's cards. The tests
 * then check card contents and order, the card links that open add or edit forms or delete rows,
 * and the base info block's edit, cancel and save cycle. All actions go through a bare plugin
 * bound to the same view.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.DataStore;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture;

class StdRsmDetailHelperTest extends StoreTestBase {
    private DynamicObject stdRsm;
    private FormView view;
    /**
     * An empty bill plugin that carries the view into clickEntryEvent.
     */
    private AbstractBillPlugIn plugin;

    /** The rows of the resume's current version, as the page's plugin reads them. */
    private DynamicObjectCollection rows(String entity) {
        // Fetches the entry rows of the given entity for the resume and shapes them as a
        // collection, as the page receives them.
        return StdRsmFixture.rows(entity, StdRsmServiceHelper.getEntryDys(entity, stdRsm.getLong("id")));
    }

    private boolean enabled(String key) {
        return ((Control) view.getControl(key)).isEnable();
    }

    @BeforeEach
    void openDetailPage() {
        // A workingyears of 38 shows as 3年2个月, that is 3 years 2 months.
        stdRsm = DetailTestData.stdRsm("Li Lei", "1", "workingyears", 38, "phone", "13800000000");
        long vid = stdRsm.getLong("sourcevid");
        long college = save("hbss_college", "name", "Peking University").getLong("id");
        save("tstpm_stdeduexp", "stdrsm", vid, "schoolname", college, "startdate", at(2008, 9, 1, 0, 0));
        // The college row named 其他 (other) makes the next education row show its typed school name
        // instead.
        save("hbss_college", "id", 30000010L, "name", "其他");
        save("tstpm_stdeduexp", "stdrsm", vid, "schoolname", 30000010L, "othschname", "Night School",
                "startdate", at(2012, 9, 1, 0, 0));
        save("tstpm_stdworkexp", "stdrsm", vid, "department", "R&D", "startdate", at(2015, 8, 1, 0, 0),
                "endingdate", at(2018, 10, 1, 0, 0));
        // A job still held, flagged ishitherto and with no end date.
        save("tstpm_stdworkexp", "stdrsm", vid, "ishitherto", true, "startdate", at(2018, 11, 1, 0, 0));
        long english = save("tsrbd_language", "number", "1010_S", "name", "English").getLong("id");
        long other = save("tsrbd_language", "number", "1080_S", "name", "Other").getLong("id");
        save("tstpm_stdlangabl", "stdrsm", vid, "languagename", english, "langcertscore", new BigDecimal("85.50"),
                "modifytime", at(2020, 1, 1, 0, 0));
        // A language of the Other kind carries its name in othlanguagetype; its zero score is
        // expected to show as empty.
        save("tstpm_stdlangabl", "stdrsm", vid, "languagename", other, "othlanguagetype", "Esperanto",
                "langcertscore", BigDecimal.ZERO, "modifytime", at(2021, 1, 1, 0, 0));
        save("tstpm_stdrelationwork", "stdrsm", vid, "fullname", "Wang Wu");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_stdrsm_detail");
        parameter.setCustomParam("id", stdRsm.getLong("id"));
        view = new FormView(parameter);
        view.getPageCache().put("stdRsmId", String.valueOf(stdRsm.getLong("id")));
        plugin = new AbstractBillPlugIn() { };
        plugin.setView(view);
        Map<String, DynamicObjectCollection> param = new LinkedHashMap<>();
        // The resume row goes first in the map, then one entry per experience entity;
        // tstpm_stdprjexp has no rows, so its card stays empty.
        param.put("tstpm_stdrsm", StdRsmFixture.rows("tstpm_stdrsm", StdRsmServiceHelper.getStdRsmDy(stdRsm.getLong("id"))));
        for (String entity : new String[]{"tstpm_stdeduexp", "tstpm_stdworkexp", "tstpm_stdprjexp", "tstpm_stdlangabl",
                "tstpm_stdrelationwork"}) {
            param.put(entity, rows(entity));
        }
        StdRsmDetailHelper.initPageData(view, param);
    }

    @Test
    void cardsShowTheExperienceRowsOfTheCurrentVersion() {
        assertEquals("Li Lei", view.getModel().getValue("fullname"));
        assertEquals("3年2个月", view.getModel().getValue("showworkingyears"));
        // newest first; the "other school" row shows the school typed in
        DynamicObjectCollection edu = view.getModel().getEntryEntity("eduentry");
        // The 2012 education row comes before the 2008 one, and its name is the typed Night
        // School.
        assertEquals("Night School", edu.get(0).getString("schoolname"));
        assertEquals("Peking University", edu.get(1).getString("schoolname"));
        DynamicObjectCollection work = view.getModel().getEntryEntity("workentry");
        assertTrue(work.get(0).getBoolean("work_ishitherto"));
        assertEquals("R&D", work.get(1).getString("work_department"));
        // August 2015 to October 2018 gives 38 months, shown as 3年2个月.
        assertEquals("3年2个月", work.get(1).getString("showlengthofwork"));
        DynamicObjectCollection lang = view.getModel().getEntryEntity("stdlangablentry");
        assertEquals("English", lang.get(0).getString("languagename"));
        // 85.50 is shown without its trailing zero.
        assertEquals("85.5", lang.get(0).getString("langcertscore"));
        assertEquals("Esperanto", lang.get(1).getString("languagename"));
        assertNull(lang.get(1).getString("langcertscore"));
        assertEquals("Wang Wu", view.getModel().getEntryEntity("stdrelationentry").get(0).getString("relfullname"));
        assertEquals(0, view.getModel().getEntryEntity("prjentry").size());

        DynamicObjectCollection byChange = rows("tstpm_stdlangabl");
        // dataSort puts the row changed in 2021 ahead of the 2020 one, so Esperanto leads, unlike
        // the card order.
        StdRsmDetailHelper.dataSort(byChange);
        assertEquals("Esperanto", byChange.get(0).getString("othlanguagetype"));
    }

    @Test
    void cardLinksAddEditAndDeleteRows() {
        // The add link opens the education form with no primary key, that is, for a new row.
        StdRsmDetailHelper.clickEntryEvent(plugin, "addedulbl");
        assertEquals("tstpm_stdeduexp", view.getShownForms().get(0).getFormId());
        assertNull(((BaseShowParameter) view.getShownForms().get(0)).getPkId());
        ((CardEntry) view.getControl("workentry")).getEntryState().setFocusRow(1);
        StdRsmDetailHelper.clickEntryEvent(plugin, "editworklbl");
        assertEquals("tstpm_stdworkexp", view.getShownForms().get(1).getFormId());
        assertEquals(view.getModel().getEntryEntity("workentry").get(1).getLong("workexpid"),
                ((BaseShowParameter) view.getShownForms().get(1)).getPkId());

        long contact = view.getModel().getEntryEntity("stdrelationentry").get(0).getLong("relationworkid");
        // Deleting the contact removes its stored row and asks the page to refresh.
        StdRsmDetailHelper.clickEntryEvent(plugin, "delrelationlbl");
        assertNull(DataStore.get().load("tstpm_stdrelationwork", contact));
        assertEquals("refresh", view.getRecords("invokeOperation").get(0).getText());
        StdRsmDetailHelper.clickEntryEvent(plugin, "deledulbl");
        // Deleting from the education card leaves one of its two rows.
        assertEquals(1, rows("tstpm_stdeduexp").size());
    }

    @Test
    void baseInfoBlockIsEditedSavedAndCancelled() {
        // The helper enables and locks the fields found in the baseinfo container, so the test
        // registers the block with two controls.
        Container block = new Container("baseinfo");
        block.getItems().add(new Control("phone"));
        block.getItems().add(new Control("showworkingyears"));
        view.addControl(block);

        StdRsmDetailHelper.clickEntryEvent(plugin, "baseinfoedit");
        assertFalse(((Control) view.getControl("baseinfoedit")).isVisible());
        assertTrue(enabled("phone"));
        // a cancel with changes asks first and keeps the block open
        view.getModel().setValue("phone", "13811111111");
        // The change description is read from the page cache under baseinfo_changeDec; its
        // presence makes cancel ask for confirmation.
        view.getPageCache().put("baseinfo_changeDec", "手机号码");
        StdRsmDetailHelper.clickEntryEvent(plugin, "baseinfocancel");
        // The confirm message lists the changed header fields, here 手机号码 (mobile number).
        assertEquals("单据头变动字段：手机号码", view.getRecords("confirm").get(0).getArgs()[1]);
        assertTrue(enabled("phone"));

        StdRsmDetailHelper.clickEntryEvent(plugin, "baseinfosave");
        // Save writes the phone to the stored resume, leaves the other fields unchanged, shows a
        // success notice and locks the block again.
        DynamicObject saved = DataStore.get().load("tstpm_stdrsm", stdRsm.getPkValue());
        assertEquals("13811111111", saved.getString("phone"));
        assertEquals("Li Lei", saved.getString("fullname"));
        assertEquals("保存成功", view.getRecords("successNotification").get(0).getText());
        assertFalse(enabled("phone"));
        assertFalse(view.getModel().getDataChanged());

        // a cancel without changes just locks the block
        view.getPageCache().remove("baseinfo_changeDec");
        StdRsmDetailHelper.clickEntryEvent(plugin, "baseinfoedit");
        StdRsmDetailHelper.clickEntryEvent(plugin, "baseinfocancel");
        assertFalse(enabled("phone"));
        // No second confirm was raised.
        assertEquals(1, view.getRecords("confirm").size());
    }
}
