package kd.tsc.tstpm.business.domain.stdrsm;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/** Application resumes, duplicate rules, similar rows and operation records for the duplicate and merge tests. */
public final class DuplicateTestData {
    public static final String PRECISE = "kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.StdRsmCheckDuplicateHandler";
    public static final String ENTRY = "kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.StdRsmEntryCheckDuplicateHandler";
    private static final String OP_QUEUE = "tsc.tsrbs.oprecord_queue";

    private DuplicateTestData() {
    }

    /** An unsaved application resume; each specialty gives an education row (with its own id, as parsed rows have) starting in that year. */
    public static AppResumeBo resume(String fullname, String phone, Object... specialtyYears) {
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
        rsm.set("fullname", fullname);
        rsm.set("phone", phone);
        AppResumeBo bo = new AppResumeBo(rsm);
        HRBaseServiceHelper eduHelper = new HRBaseServiceHelper("tstpm_srrsmeduexp");
        DynamicObjectCollection edu = new DynamicObjectCollection(eduHelper.generateEmptyDynamicObject().getDynamicObjectType(), null);
        for (int i = 0; i < specialtyYears.length; i += 2) {
            DynamicObject row = eduHelper.generateEmptyDynamicObject();
            row.set("id", ID.genLongId());
            row.set("specialtyname", specialtyYears[i]);
            row.set("startdate", new GregorianCalendar((Integer) specialtyYears[i + 1], 8, 1).getTime());
            edu.add(row);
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

    /** The number of operation-record messages published so far. */
    public static int opRecordMark() {
        return MQFactory.get().getMessages(OP_QUEUE).size();
    }

    /** The operation records published after the mark. */
    public static List<OprecordMessageModel> opRecordsSince(int mark) {
        List<MQFactory.Message> messages = MQFactory.get().getMessages(OP_QUEUE);
        List<OprecordMessageModel> models = new ArrayList<>();
        for (int i = mark; i < messages.size(); i++) {
            models.addAll(JSON.parseArray((String) messages.get(i).getBody(), OprecordMessageModel.class));
        }
        return models;
    }
}
