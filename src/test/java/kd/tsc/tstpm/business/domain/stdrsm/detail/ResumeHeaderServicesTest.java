/*
 * Drives the resume head services against a store-backed form view. Each test saves resumes,
 * similar rows, attention marks, deliveries and integrity weights, then opens the head template
 * page. It then asks a service for its hide list, runs initData and checks the model values and
 * control states that result. StdRsmHeadService, StdRscRsmHeadService, UnAllocateRsmHeaderService
 * and PreviewResumeHeaderService each get a differently built page, ranging from the candidate
 * detail page to a bare preview parameter. Clicks are checked through the forms the view records
 * as shown, and savePhoto through the stored resume.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.detailPage;
import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.stdRsm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.DataStore;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;

class ResumeHeaderServicesTest extends StoreTestBase {
    /**
     * The photo URL the services show when the resume has no photo of its own, as for hanMeimei
     * and the preview.
     */
    private static final String DEFAULT_PHOTO = "/images/pc/emotion/default_person_82_82.png";
    private DynamicObject liLei;
    private DynamicObject hanMeimei;

    @BeforeEach
    void resumes() {
        long bachelor = save("hbss_diploma", "name", "本科").getLong("id");
        liLei = stdRsm("Li Lei", "1", "number", "S0001", "workingyears", 24, "highesteducation", bachelor,
                "phone", "13800000000", "photo", "photos/li.png");
        hanMeimei = stdRsm("Han Meimei", "2");
        // One similar row from liLei to hanMeimei, which the candidate header counts in its
        // suspected-duplicate label, giving the bracketed count of one.
        save("tstpm_stdrsmsimilar", "stdrsm", liLei.getLong("id"), "similarrsm", hanMeimei.getLong("id"), "duplicatetype", "1");
        // An attention row created by the test user for liLei. It is what makes flexpanelap73
        // visible on liLei's header and not on hanMeimei's.
        save("tstpm_attention", "creator", USER_ID, "attresume", liLei.getLong("id"), "attresumetype", "0");
    }

    /** The head template as the candidate detail page opens it. */
    private static FormView header(DynamicObject stdRsm, String dataStatus, String isSimpleStdRsm) {
        FormView page = detailPage(stdRsm, dataStatus, isSimpleStdRsm);
        // loadHeadPage embeds the head template into headpanel and keeps the child page id in the
        // parent's page cache under "tstpm_head_templatepageid". The child view can therefore only
        // be fetched after this call.
        ResumeFormHelper.loadHeadPage(page, "tstpm_head_template", "headpanel");
        return (FormView) page.getView(page.getPageCache().get("tstpm_head_templatepageid"));
    }

    private static Control control(FormView view, String key) {
        return view.getControl(key);
    }

    /**
     * Saves an entity-object row numbered with the entity name and one integrity weight row on it.
     * With a single weight row that lists fields the resume has filled, the header shows that
     * weight as the percentage, for example 40 gives "40%" below.
     */
    private static Object integrityWeight(String entity, int weight, String properties) {
        long resume = save("bos_entityobject", "number", entity).getLong("id");
        return save("tstpm_rsmintegrity", "resume", resume, "weight", weight, "properties", properties);
    }

    @Test
    void candidateHeaderShowsTheResume() {
        long campus = save("hbss_recruchnlnm", "name", "Campus").getLong("id");
        Date latest = Date.from(LocalDateTime.of(2024, 1, 2, 10, 30).toInstant(ZoneOffset.ofHours(8)));
        // Two deliveries 86,400,000 ms (one day) apart. The header is expected to show the later
        // apply time and the channel of that delivery.
        for (Date applyTime : new Date[]{new Date(latest.getTime() - 86_400_000L), latest}) {
            long delivery = save("tstpm_srrdelivery", "applytime", applyTime, "recruchnlnm", campus).getLong("id");
            save("tstpm_rsm", "stdrsm", liLei.getLong("id"), "delivery", delivery);
        }
        integrityWeight("tstpm_stdrsm", 40, "fullname,phone");
        FormView view = header(liLei, "1", null);
        StdRsmHeadService service = new StdRsmHeadService();

        List<String> hidden = service.getHideItemList(view);
        service.initData(view);

        // a similar resume shows its panel and count, and the followed resume its mark
        assertFalse(hidden.contains("flexpanelap7"));
        assertTrue(control(view, "flexpanelap7").isVisible());
        assertEquals("疑似重复人才（1）", ((Label) view.getControl("labelap")).getText());
        assertEquals(Boolean.TRUE, control(view, "flexpanelap73").getMetadata().get("vi"));
        assertTrue(control(view, "photo").isEnable());
        assertEquals("S0001", view.getModel().getValue("number"));
        // workingyears 24 is shown as 2 years, so the stored value is counted in months: 24 / 12 =
        // 2, with no months left over.
        assertEquals("2年", view.getModel().getValue("workexp"));
        assertEquals("本科", view.getModel().getValue("highestedu"));
        assertTrue(((Image) view.getControl("photo")).getUrl().endsWith("photos/li.png"));
        assertEquals("40%", view.getModel().getValue("integrity"));
        assertEquals("Campus", view.getModel().getValue("dlychannel"));
        // The apply time is formatted to the minute, followed by the UTC offset it was built with.
        assertEquals("2024-01-02 10:30 UTC+08:00", view.getModel().getValue("applytime"));

        // savePhoto takes the resume id from the head page's "id" custom param and writes the new
        // path to the stored resume.
        service.savePhoto(view.getFormShowParameter().getCustomParam("id"), "photos/new.png");
        assertEquals("photos/new.png", DataStore.get().load("tstpm_stdrsm", liLei.getPkValue()).getString("photo"));
    }

    @Test
    void blacklistedHeaderLocksThePhotoAndOpensItsPages() {
        FormView view = header(hanMeimei, "2", null);
        StdRscRsmHeadService service = new StdRscRsmHeadService();

        // For hanMeimei, whose data status is "2", flexpanelap10 is in the hide list. After
        // initData the photo is locked, its tips are hidden and the default image is shown.
        assertTrue(service.getHideItemList(view).contains("flexpanelap10"));
        service.initData(view);
        assertFalse(control(view, "photo").isEnable());
        assertTrue(((Image) view.getControl("photo")).isTipsHidden());
        assertEquals(Boolean.FALSE, control(view, "flexpanelap73").getMetadata().get("vi"));
        assertEquals(DEFAULT_PHOTO, ((Image) view.getControl("photo")).getUrl());
        // hanMeimei has no deliveries, so the channel comes out as an empty string rather than
        // null.
        assertEquals("", view.getModel().getValue("dlychannel"));

        // The four clicks open three forms, in this order. The first passes the resume as
        // "stdrsm.id" and the second as "stdRsmId". The third is the suspected-duplicate page,
        // whose page id is the head page id plus "tstpm_suspected".
        for (String key : new String[]{"labelap1", "vectorap5", "labelap", "flexpanelap7"}) {
            service.click(view, key);
        }
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(3, shown.size());
        assertEquals(hanMeimei.getLong("id"), shown.get(0).getCustomParam("stdrsm.id"));
        assertEquals(hanMeimei.getLong("id"), shown.get(1).getCustomParam("stdRsmId"));
        assertEquals(view.getPageId() + "tstpm_suspected", shown.get(2).getPageId());

        // the desensitised page passes its flag as a number: no similars, no attention mark, a locked photo
        FormView simple = header(liLei, "1", "1");
        // The flag is checked on liLei, who does have a similar row and an attention mark, so both
        // disappear only because of the flag.
        assertTrue(new StdRsmHeadService().getHideItemList(simple).contains("flexpanelap7"));
        assertEquals(Boolean.FALSE, control(simple, "flexpanelap73").getMetadata().get("vi"));
        assertFalse(control(simple, "photo").isEnable());
    }

    @Test
    void unallocatedHeaderShowsTheSourceResume() {
        long master = save("hbss_diploma", "name", "硕士").getLong("id");
        long delivery = save("tstpm_srrdelivery", "applytime", new Date()).getLong("id");
        // The source resume points at liLei's standard resume and at a delivery. The header reads
        // name, gender, working years and education from it, not from liLei.
        DynamicObject rsm = save("tstpm_srrsm", "fullname", "Zhang San", "gender", "1", "workingyears", 5,
                "highesteducation", master, "stdrsm", liLei.getLong("id"), "delivery", delivery);
        // An education row with a start date, the one property that the tstpm_stdeduexp weight
        // below lists, so integrity comes out as 30%.
        save("tstpm_srrsmeduexp", "rsm", rsm.getLong("id"), "startdate", new Date());
        integrityWeight("tstpm_stdeduexp", 30, "startdate");
        // The page is built by hand. The outer tstpm_srrsm page holds the standard resume in its
        // model, and the head page gets the source resume id, the standard resume id and the apply
        // position as custom params.
        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("tstpm_srrsm");
        FormView page = new FormView(pageParameter);
        page.getModel().setValue("stdrsm", liLei.getLong("id"));
        FormShowParameter headParameter = new FormShowParameter();
        headParameter.setFormId("tstpm_head_template");
        headParameter.setCustomParam("id", rsm.getLong("id"));
        headParameter.setCustomParam("stdrsm", liLei.getLong("id"));
        headParameter.setCustomParam("applyposition", "P001-Engineer");
        page.showForm(headParameter);
        FormView view = (FormView) page.getView(headParameter.getPageId());
        UnAllocateRsmHeaderService service = new UnAllocateRsmHeaderService();

        assertTrue(service.getHideItemList(view).contains("flexpanelap7"));
        assertFalse(control(view, "photo").isVisible());
        service.initData(view);
        assertEquals("Zhang San", view.getModel().getValue("fullname"));
        assertEquals("1", view.getModel().getValue("gender"));
        // Five months is less than a year, so only the month part is shown.
        assertEquals("5个月", view.getModel().getValue("workexp"));
        assertEquals("硕士", view.getModel().getValue("highestedu"));
        // The apply position is copied verbatim from the custom param.
        assertEquals("P001-Engineer", view.getModel().getValue("applyposition"));
        assertEquals("30%", view.getModel().getValue("integrity"));
        assertTrue(control(view, "flexpanelap7").isVisible());

        // vectorap6 opens a form for liLei's standard resume, passing type "3".
        service.click(view, "vectorap6");
        assertEquals(liLei.getLong("id"), view.getShownForms().get(0).getCustomParam("id"));
        assertEquals("3", view.getShownForms().get(0).getCustomParam("type"));
    }

    @Test
    void previewHeaderShowsWhatItIsGiven() {
        // The preview header is built from custom params alone, with nothing saved in the store.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_head_template");
        parameter.setCustomParam("fullname", "Preview");
        // Working years arrive as the string "14.7" and are read as months. The expected 1 year 2
        // months is 14 whole months (14 = 12 + 2), with the fraction dropped.
        parameter.setCustomParam("workingyears", "14.7");
        parameter.setCustomParam("recruchnlnm", "Referral");
        FormView view = new FormView(parameter);
        PreviewResumeHeaderService service = new PreviewResumeHeaderService();

        assertTrue(service.getHideItemList(view).contains("applyposition"));
        service.initData(view);
        assertEquals("Preview", view.getModel().getValue("fullname"));
        assertEquals("1年2个月", view.getModel().getValue("workexp"));
        assertEquals("Referral", view.getModel().getValue("dlychannel"));
        // applyposition is in the hide list and is also cleared to an empty string.
        assertEquals("", view.getModel().getValue("applyposition"));
        assertEquals(DEFAULT_PHOTO, ((Image) view.getControl("photo")).getUrl());

        // a preview whose params carry no working years still fills the header
        parameter.getCustomParams().remove("workingyears");
        // A fresh view over the same parameter, now without workingyears. initData still fills the
        // channel and leaves workexp empty instead of failing.
        FormView noYears = new FormView(parameter);
        service.initData(noYears);
        assertEquals("Referral", noYears.getModel().getValue("dlychannel"));
        assertEquals("", noYears.getModel().getValue("workexp"));
    }
}
