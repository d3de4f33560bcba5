/*
 * Moves communication records from a merged-away candidate to the surviving one. It loads every
 * record that has an entry row for the old candidate, rewrites those rows in memory, and saves all
 * the records in one call.
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 沟通记录。
 * A record (tsrbs_commrec) lists in its entry commsrcentry the candidates (standard resumes) it
 * concerns.
 */
public class CommrecHelper {

    private static final String COMMREC = "tsrbs_commrec";

    private CommrecHelper() {
    }

    /**
     * 候选人合并后，被合并候选人的沟通记录归到合并后的候选人：记录中指向 mergeFrom 的行改为
     * mergeTo；记录已经指向 mergeTo 时只删除 mergeFrom 的行。
     */
    public static void updateCommsrcentry(DynamicObject mergeFrom, DynamicObject mergeTo) {
        long fromId = mergeFrom.getLong("id");
        long toId = mergeTo.getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(COMMREC);
        DynamicObject[] records = helper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("commsrcentry.stdrsm", "=", fromId)});
        for (DynamicObject record : records) {
            DynamicObjectCollection rows = record.getDynamicObjectCollection("commsrcentry");
            // hasMergeTo is read before the removal, so a record that lists both candidates ends
            // with one row for mergeTo, not two. For example, rows {from, to} become {to}, and
            // rows {from} become {to}.
            boolean hasMergeTo = rows.stream().anyMatch(row -> row.getLong("stdrsm_id") == toId);
            rows.removeIf(row -> row.getLong("stdrsm_id") == fromId);
            if (!hasMergeTo) {
                rows.addNew().set("stdrsm", toId);
            }
        }
        helper.save(records);
    }
}
