/*
 * Drives ResumeFormHelper on a candidate detail page built by DetailTestData and checks the show
 * parameters of each child form it opens: target container, custom parameters copied from the page
 * or the stored resume, and page ids kept in the page cache under the form id plus "pageid".
 * FormView records shown forms in call order, so index 0 is the first form opened and last() the
 * newest.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.detailPage;
import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.stdRsm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.tsc.tstpm.StoreTestBase;

class ResumeFormHelperTest extends StoreTestBase {

    /**
     * Needs at least one shown form, since an empty list makes the index -1.
     */
    private static FormShowParameter last(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return shown.get(shown.size() - 1);
    }

    @Test
    void detailPageOpensItsChildFormsInTheirContainers() {
        DynamicObject liLei = stdRsm("Li Lei", "1");
        FormView view = detailPage(liLei, "1", null);

        // Four calls show only three forms, so for a data status "1" resume the right-down page
        // opens nothing; the status "2" test gets the blacklist form there.
        ResumeFormHelper.loadHeadPage(view, "tstpm_head_template", "headpanel");
        ResumeFormHelper.loadPage(view, "tsrbd_label_show", "labelpanel");
        ResumeFormHelper.loadPage(view, "tstpm_stdrsm_detail", "detailpanel");
        ResumeFormHelper.loadRightDownPage(view);

        assertEquals(3, view.getShownForms().size());
        FormShowParameter head = view.getShownForms().get(0);
        assertEquals(ShowType.InContainer, head.getOpenStyle().getShowType());
        assertEquals("headpanel", head.getOpenStyle().getTargetKey());
        assertEquals(liLei.getLong("id"), head.getCustomParam("id"));
        // The head form gets page type "6" and the resume id, while the label form below gets the
        // version id sourcevid as its id.
        assertEquals("6", head.getCustomParam("page_type"));
        // The cached page id resolves to the view of this very parameter, so other code can reach
        // the head page through the cache.
        assertSame(head, view.getView(view.getPageCache().get("tstpm_head_templatepageid")).getFormShowParameter());
        FormShowParameter label = view.getShownForms().get(1);
        assertEquals(liLei.getLong("sourcevid"), label.getCustomParam("id"));
        assertEquals("1030", label.getCustomParam("type"));
        assertEquals(Boolean.TRUE, label.getCustomParam("isshowbutton"));
        FormShowParameter detail = view.getShownForms().get(2);
        // The detail form is not sent to the client, and for status "1" it gets no vid; the status
        // "2" test gets sourcevid as vid.
        assertFalse(detail.isSendToClient());
        assertNull(detail.getCustomParam("vid"));
        assertEquals(detail.getPageId(), view.getPageCache().get("tstpm_stdrsm_detailpageid"));
    }

    @Test
    void blacklistedOrSimpleResumesGetTheirVersionAndNoLabelButtons() {
        DynamicObject black = stdRsm("Han Meimei", "2");
        FormView view = detailPage(black, "2", null);
        ResumeFormHelper.loadPage(view, "tsrbd_label_show", "labelpanel");
        ResumeFormHelper.loadPage(view, "tstpm_stdrsm_detail", "detailpanel");
        ResumeFormHelper.loadRightDownPage(view);

        // For status "2" the label form is told to hide its buttons.
        assertEquals(Boolean.FALSE, view.getShownForms().get(0).getCustomParam("isshowbutton"));
        assertEquals(black.getLong("sourcevid"), view.getShownForms().get(1).getCustomParam("vid"));
        assertEquals("flexpanerightdown", last(view).getOpenStyle().getTargetKey());
        assertEquals("tstpm_blacklist_info", last(view).getFormId());

        // a simple (desensitised) page passes its flag on as a number and has no blacklist panel
        FormView simple = detailPage(black, "2", "1");
        // The page holds the flag as the string "1", but the detail form receives the integer 1;
        // the right-down call then shows nothing, leaving one form.
        ResumeFormHelper.loadPage(simple, "tstpm_stdrsm_detail", "detailpanel");
        ResumeFormHelper.loadRightDownPage(simple);
        assertEquals(1, simple.getShownForms().size());
        assertEquals(1, simple.getShownForms().get(0).getCustomParam("isSimpleStdRsm"));
    }

    @Test
    void tabPageGetsThePermissionsOfTheResume() {
        DynamicObject liLei = stdRsm("Li Lei", "1");
        // Only the item granted here turns an entry TRUE: the "邀请更新简历" entry is TRUE and the other
        // two stay FALSE.
        DetailTestData.reserveWithButton(liLei, "1Y+0ACF2W3XV1");
        FormView view = detailPage(liLei, "1", null);

        ResumeFormHelper.loadTabPage(view, "tstpm_stdrsm_tab", "tabpanel");

        @SuppressWarnings("unchecked")
        Map<String, Boolean> permission = (Map<String, Boolean>) last(view).getCustomParam("permission");
        assertEquals(Boolean.FALSE, permission.get("人才库盘活-发通知"));
        assertEquals(Boolean.TRUE, permission.get("人才库盘活-邀请更新简历"));
        assertEquals(Boolean.FALSE, permission.get("人才库盘活-邀请投递简历"));
        assertEquals(last(view).getPageId(), view.getPageCache().get("tstpm_stdrsm_tabpageid"));
        // A null argument gives an empty permission map, not an error.
        assertEquals(0, StdRsmDetailHelper.getPermission(null).size());
    }

    @Test
    void recordMergeRecycleAndModalFormsCarryTheirParameters() {
        DynamicObject liLei = stdRsm("Li Lei", "3");
        FormView view = detailPage(liLei, "3", null);
        // An anonymous plugin bound to the view serves as the owner of the close callbacks and as
        // the caller of the modal pages.
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view);

        ResumeFormHelper.showResumeORForm(view, liLei.getLong("id"));
        assertEquals("tabpageapor", last(view).getOpenStyle().getTargetKey());
        // The record form goes to tabpageapor and takes the resume id as a string in bizobj.
        assertEquals(String.valueOf(liLei.getLong("id")), last(view).getCustomParam("bizobj"));
        CloseCallBack callBack = new CloseCallBack(plugin, "merge");
        ResumeFormHelper.showMergeCandidate(view, 1L, 2L, callBack);
        // The merge form carries exactly two custom parameters and keeps the callback instance
        // that was given.
        assertEquals(2, last(view).getCustomParams().size());
        assertSame(callBack, last(view).getCloseCallBack());
        ResumeFormHelper.openShowRecycleFrom(view, liLei.getLong("id"));
        // The recycle form reads sourcevid and fullname from the stored resume, and its caption
        // joins "标准简历-" with the name.
        assertEquals(liLei.getLong("sourcevid"), last(view).getCustomParam("vid"));
        assertEquals("delete", last(view).getCustomParam("type"));
        assertEquals("标准简历-Li Lei", last(view).getCaption());

        view.getPageCache().put("stdRsmId", String.valueOf(liLei.getLong("id")));
        // openSaveModalPage takes the resume id from the page cache key stdRsmId and passes it on
        // as "id". A null pk opens a new record (pkId null), and a pk with a status opens that row
        // in that status. Either way the callback action id is the form id.
        ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdworkexp", null);
        assertNull(((BaseShowParameter) last(view)).getPkId());
        assertEquals(String.valueOf(liLei.getLong("id")), last(view).getCustomParam("id"));
        ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdworkexp", 9L, OperationStatus.VIEW);
        assertEquals(9L, ((BaseShowParameter) last(view)).getPkId());
        assertEquals(OperationStatus.VIEW, last(view).getStatus());
        assertEquals("tstpm_stdworkexp", last(view).getCloseCallBack().getActionId());

        FormShowParameter inContainer = ResumeFormHelper.openFormInContainer(
                Collections.singletonMap("id", (Object) 5L), "tstpm_rsmportrait", "portraitpanel");
        assertEquals("portraitpanel", inContainer.getOpenStyle().getTargetKey());
        // Five forms were shown (record, merge, recycle and two modal pages), so
        // openFormInContainer only builds and returns the parameter and adds nothing to this view.
        assertEquals(5, view.getShownForms().size());
    }
}
