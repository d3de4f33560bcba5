package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.StoreTestBase.save;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Data of the candidate detail page tests. */
public final class DetailTestData {

    private DetailTestData() {
    }

    public static Date at(int year, int month, int day, int hour, int minute) {
        return Date.from(LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A standard resume heading its merge group (mid = id) with its current version row, off which experience
     * rows hang (sourcevid); the field/value pairs go onto both rows.
     */
    public static DynamicObject stdRsm(String fullname, String dataStatus, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        DynamicObject version = helper.generateEmptyDynamicObject();
        DynamicObject resume = helper.generateEmptyDynamicObject();
        for (DynamicObject row : new DynamicObject[]{version, resume}) {
            row.set("fullname", fullname);
            row.set("datastatus", dataStatus);
            for (int i = 0; i < fieldValues.length; i += 2) {
                row.set((String) fieldValues[i], fieldValues[i + 1]);
            }
        }
        helper.saveOne(resume);
        version.set("boid", resume.getLong("id"));
        helper.saveOne(version);
        resume.set("mid", resume.getLong("id"));
        resume.set("boid", resume.getLong("id"));
        resume.set("sourcevid", version.getLong("id"));
        resume.set("iscurrentversion", Boolean.TRUE);
        helper.saveOne(resume);
        return resume;
    }

    /** Reserves the resume in a pool of the org and grants user 1001 of org 2001 the pool button's item. */
    public static void reserveWithButton(DynamicObject stdRsm, String permItem) {
        DynamicObject pool = save("tstpm_talentpoolmgt", "org", 2001L, "createtime", new Date());
        save("tstpm_reservere", "talentpool", pool.getLong("id"), "stdrsm", stdRsm.getLong("id"));
        PermissionServiceHelper.grant(1001L, 2001L, "tstpm_stdrsm", permItem);
    }

    /** The candidate detail page as its opener and plugin set it up. */
    public static FormView detailPage(DynamicObject stdRsm, String dataStatus, String isSimpleStdRsm) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_candidate_detail");
        parameter.setCustomParam("id", stdRsm.getLong("id"));
        parameter.setCustomParam("sourcevid", stdRsm.getLong("sourcevid"));
        parameter.setCustomParam("datastatus", dataStatus);
        parameter.setCustomParam("isSimpleStdRsm", isSimpleStdRsm);
        return new FormView(parameter);
    }
}
