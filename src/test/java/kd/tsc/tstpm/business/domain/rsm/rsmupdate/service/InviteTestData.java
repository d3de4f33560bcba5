package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static kd.tsc.tstpm.StoreTestBase.save;
import static kd.tsc.tstpm.StoreTestBase.update;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

/**
 * Data of the invitation tests: candidates saved as the module saves an application, the invitation dialog,
 * and the pages of the link as the host opens them from its url.
 */
final class InviteTestData {
    static final String EMAIL_CHANNEL = "475773782250774528";
    static final String SMS_CHANNEL = "475773159430184960";

    private InviteTestData() {
    }

    static DynamicObject position(String name, String status) {
        return update(SaveJobSupport.position(name), "positionstatus", status);
    }

    /**
     * A candidate applying for the position with one education row, saved by the module's own save; returns
     * once the work the save leaves to the pool is done.
     */
    static SaveCandidateResult apply(String fullname, String phone, String email, DynamicObject position) {
        for (long channel : new long[]{1200L, 1170L}) {
            if (new HRBaseServiceHelper("hbss_recruchnlnm").loadSingle(channel) == null) {
                save("hbss_recruchnlnm", "id", channel, "name", "channel " + channel);
            }
        }
        AppResumeBo bo = SaveJobSupport.resumeBo(fullname, phone, "4");
        bo.getRsm().set("gender", "0");
        bo.getRsm().set("email", email);
        SaveCandidateResult result = new AddResumeHandleService().handle(bo, position, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        SaveJobSupport.awaitAfterTransWork();
        return result;
    }

    /** The query parameters of a link, as the host passes them to the page it opens. */
    static Map<String, Object> queryParams(String url) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    /** The guest main page the link opens (its form and parameters taken from the url). */
    static FormView openLink(String url) {
        Map<String, Object> params = queryParams(url);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) params.get("formId"));
        parameter.setCustomParams(params);
        return new FormView(parameter);
    }

    /** The page the main page showed last. */
    static FormView shownPage(FormView main) {
        List<FormShowParameter> shown = main.getShownForms();
        return (FormView) main.getView(shown.get(shown.size() - 1).getPageId());
    }

    /** The update page a link opens, built as its plugin builds it. */
    static FormView updatePage(String url) {
        FormView main = openLink(url);
        RsmUpdateMainService.validToken(main);
        FormView page = shownPage(main);
        RsmUpdateService.initRsmData(page);
        RsmUpdateService.loadChildPage(page);
        return page;
    }

    /** A link to the update page for the object of the kind. */
    static String link(long objId, String objType) {
        return InviteUpdateService.getRsmUpdateLink(objId, objType, "tstpm_srrsmupdatemain", new HashMap<>());
    }

    /** The HR's invitation dialog for the resume, with the message page (given its parameters) embedded in it. */
    static FormView inviteDialog(DynamicObject rsm, Map<String, Object> templateParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_rsminviteupdate");
        FormView dialog = new FormView(parameter);
        RsmInviteUpdateService.setDataModel(dialog, rsm);
        FormShowParameter templateParameter = new FormShowParameter();
        templateParameter.setFormId("cfgmsgintegrate");
        templateParameter.setCustomParams(templateParams);
        dialog.showForm(templateParameter);
        dialog.getPageCache().put("temp_pageid", templateParameter.getPageId());
        return dialog;
    }

    /** The message page embedded in the dialog. */
    static FormView template(FormView dialog) {
        return (FormView) dialog.getView(dialog.getPageCache().get("temp_pageid"));
    }
}
