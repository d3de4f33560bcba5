package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.StoreTestBase.save;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

/**
 * Data and views of the resume-form tests: resumes stored as the add-resume flow stores them, and
 * forms opened as the host opens them.
 */
public final class RsmJobData {

    private RsmJobData() {
    }

    /** The start of the day that many months ago. */
    public static Date monthsAgo(int months) {
        return Date.from(LocalDate.now().minusMonths(months).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** An unsaved object of the entity with the given field/value pairs. */
    public static DynamicObject row(String entity, Object... fieldValues) {
        DynamicObject object = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    /**
     * The base data the resume code names by fixed id: recruitment type 1020 and the channel media,
     * application and acquisition methods and channels of new deliveries.
     */
    public static void fixedBaseData() {
        save("tsrbd_recrutyp", "id", 1020L, "name", "社会招聘");
        save("hbss_recruchnlmedia", "id", 1010L, "name", "系统");
        save("hbss_appmthd", "id", 1010L, "name", "主动投递");
        save("hbss_resacqmthd", "id", 1080L, "name", "手工录入");
        save("hbss_recruchnlnm", "id", 1180L, "name", "人才库");
        save("hbss_recruchnlnm", "id", 1010L, "name", "官网");
    }

    /**
     * A resume (tstpm_srrsm) saved with ResumeBoHelper.save like the add-resume flow does: its
     * delivery, its standard resume for a new position, and an app file of that position with the given status.
     */
    public static DynamicObject resume(String fullname, String phone, String appFileStatus) {
        fixedBaseData();
        DynamicObject rsm = row("tstpm_srrsm", "id", ID.genLongId(), "fullname", fullname, "phone", phone,
                "gender", "0", "recrutyp", 1020L);
        AppResumeBo resumeBo = new AppResumeBo(rsm, RDeliveryHelper.getStdRsmDeliverDelivery());
        DynamicObject position = save("tspr_position", "name", "Java " + fullname, "number", "P-" + fullname,
                "createorg", RequestContext.get().getOrgId());
        resumeBo.setPosition(position);
        Map<String, Long> stdRsm = AddResumeService.addStandResume(resumeBo, ResumeTypeEnum.FROM);
        rsm.set("stdrsm", stdRsm.get("id"));
        DynamicObject appFile = save("tspr_appfile", "stdrsm", stdRsm.get("id"), "position", position.getLong("id"),
                "filestatus", appFileStatus, "name", fullname);
        rsm.set("appfile", appFile.getLong("id"));
        ResumeBoHelper.save(resumeBo);
        return RsmHelper.findOne(rsm.getLong("id"));
    }

    /** The standard resume the resume is linked to. */
    public static DynamicObject stdRsm(DynamicObject rsm) {
        return new HRBaseServiceHelper("tstpm_stdrsm").loadSingle(rsm.getLong("stdrsm"));
    }

    /** The stored rows of the entity that belong to the resume, newest start first. */
    public static DynamicObject[] rows(String entity, Object rsmId) {
        return new HRBaseServiceHelper(entity).query(new QFilter("rsm", "=", rsmId).toArray(), "startdate desc");
    }

    /** The form of the entity showing the stored object, opened by the host. */
    public static FormView form(String formId, Object pkId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return new FormView(parameter);
    }

    /** Opens the form of the stored object from the parent view and returns its view. */
    public static FormView show(FormView parent, String formId, Object pkId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    /** Opens the form from the parent view and returns its view. */
    public static FormView open(FormView parent, String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }
}
