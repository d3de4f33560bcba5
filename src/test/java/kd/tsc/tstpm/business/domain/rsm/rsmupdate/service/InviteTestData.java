package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

/**
 * Data of the invitation tests: candidates saved as the module saves an application, the pages of the
 * link as the host opens them from its url, and waiting for the work the saves leave to the pool.
 */
final class InviteTestData {
    static final String EMAIL_CHANNEL = "475773782250774528";
    static final String SMS_CHANNEL = "475773159430184960";

    private InviteTestData() {
    }

    static DynamicObject position(String name, String status) {
        return save("tspr_position", "name", name, "number", "P-" + name, "positionstatus", status,
                "adminorg", RequestContext.get().getOrgId());
    }

    /** A candidate applying for the position with one education row, saved by the module's own save. */
    static SaveCandidateResult apply(String fullname, String phone, String email, DynamicObject position) {
        for (long channel : new long[]{1200L, 1170L}) {
            if (new HRBaseServiceHelper("hbss_recruchnlnm").loadSingle(channel) == null) {
                save("hbss_recruchnlnm", "id", channel, "name", "channel " + channel);
            }
        }
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
        rsm.set("id", ID.genLongId());
        rsm.set("fullname", fullname);
        rsm.set("gender", "0");
        rsm.set("phone", phone);
        rsm.set("email", email);
        rsm.set("rsmsource", "4");
        AppResumeBo bo = new AppResumeBo(rsm, AddResumeService.generateDeliveryDt(1010L, 1040L, 1080L, 1200L));
        DynamicObject edu = new HRBaseServiceHelper("tstpm_srrsmeduexp").generateEmptyDynamicObject();
        edu.set("id", ID.genLongId());
        edu.set("rsm", rsm.getLong("id"));
        edu.set("startdate", new Date(1_200_000_000_000L));
        edu.set("endingdate", new Date(1_300_000_000_000L));
        List<DynamicObject> rows = new ArrayList<>();
        rows.add(edu);
        bo.setEntry("tstpm_srrsmeduexp", rows);
        SaveCandidateResult result = new AddResumeHandleService().handle(bo, position, Boolean.TRUE, ResumeTypeEnum.REFEREE);
        awaitPool();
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

    static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(object);
        return object;
    }

    static void update(DynamicObject object) {
        new HRBaseServiceHelper(object.getDataEntityType().getName()).saveOne(object);
    }

    static DynamicObject load(String entity, Object id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /** Waits until the pool of the after-save work has been idle for a while. */
    static void awaitPool() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ResumeConstants.threadPool;
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 30_000L;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
