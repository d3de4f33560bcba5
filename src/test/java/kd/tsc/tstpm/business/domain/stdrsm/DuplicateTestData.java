package kd.tsc.tstpm.business.domain.stdrsm;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/** Application resumes, duplicate rules and similar rows for the duplicate and merge tests. */
public final class DuplicateTestData {
    public static final String PRECISE = "kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.StdRsmCheckDuplicateHandler";
    public static final String ENTRY = "kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.StdRsmEntryCheckDuplicateHandler";

    private DuplicateTestData() {
    }

    /** An unsaved application resume; each specialty gives an education row (with its own id, as parsed rows have) starting in that year. */
    public static AppResumeBo resume(String fullname, String phone, Object... specialtyYears) {
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
        rsm.set("fullname", fullname);
        rsm.set("phone", phone);
        AppResumeBo bo = new AppResumeBo(rsm);
        DynamicObjectCollection edu = StdRsmFixture.rows("tstpm_srrsmeduexp");
        for (int i = 0; i < specialtyYears.length; i += 2) {
            DynamicObject row = edu.addNew();
            row.set("id", ID.genLongId());
            row.set("specialtyname", specialtyYears[i]);
            row.set("startdate", new GregorianCalendar((Integer) specialtyYears[i + 1], 8, 1).getTime());
        }
        bo.setEntry("tstpm_srrsmeduexp", edu);
        return bo;
    }

    /** A rule of tstpm_chedupruler for standard resumes: type "0" precise, "1" similar; marks are block/field pairs. */
    public static void rule(String type, int index, String handlerClass, String... marks) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_chedupruler");
        DynamicObject rule = helper.generateEmptyDynamicObject();
        rule.set("type", type);
        rule.set("biztype", "tstpm_stdrsm");
        rule.set("index", index);
        rule.set("handlerclass", handlerClass);
        for (int i = 0; i < marks.length; i += 2) {
            DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
            row.set("blockmark", marks[i]);
            row.set("fieldmark", marks[i + 1]);
        }
        helper.saveOne(rule);
    }

    /** The rows of tstpm_stdrsmsimilar as "stdrsm>similarrsm:type" (with ":count" for repeat rows). */
    public static List<String> similarRows() {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("tstpm_stdrsmsimilar").query(new QFilter[0])) {
            String type = row.getString("duplicatetype");
            rows.add(row.getLong("stdrsm") + ">" + row.getLong("similarrsm") + ":" + type
                    + ("0".equals(type) ? ":" + row.getInt("stdrsmhis") : ""));
        }
        return rows;
    }

    public static String pair(long stdRsm, long similar) {
        return stdRsm + ">" + similar + ":1";
    }
}
