/*
 * Soft-deletes and restores follow-up tasks by business object id. Both methods load the tasks
 * that match the ids and carry the opposite deleted flag, flip the flag, and save them in one
 * batch. Restoring also rewrites the stored business name.
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 沟通记录的跟进任务（tsrbs_followtask）。
 * A task belongs to a business object (businessid, the candidate's id, with its name
 * businessname). Deleting marks the task deleted, so that recovering the object brings it back.
 */
public class FollowTaskHelper {

    private static final String FOLLOW_TASK = "tsrbs_followtask";

    private FollowTaskHelper() {
    }

    /**
     * 删除业务对象的跟进任务
     */
    public static void deleteCommRecFollowTaskByBusinessIdList(List<Long> businessIds) {
        // Null or empty input returns before any query, so no empty in-filter is built.
        if (businessIds == null || businessIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(FOLLOW_TASK);
        QFilter filter = new QFilter("businessid", "in", businessIds);
        // Only tasks not yet deleted are loaded, so tasks already marked are neither changed nor
        // saved again.
        filter.and("isdeleted", "=", Boolean.FALSE);
        DynamicObject[] tasks = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject task : tasks) {
            task.set("isdeleted", Boolean.TRUE);
        }
        helper.save(tasks);
    }

    /**
     * 恢复业务对象的跟进任务，并以恢复时的名称更新任务上的业务对象名称
     *
     * @param businessPairs 业务对象id与名称
     */
    public static void recoverCommRecFollowTaskByBusinessIdList(List<Pair<Long, String>> businessPairs) {
        if (businessPairs == null || businessPairs.isEmpty()) {
            return;
        }
        // For duplicate ids the last name wins, and a null name becomes an empty string, because
        // toMap rejects null values. For example, pairs (7,"A") and (7,null) give 7 -> "".
        Map<Long, String> nameMap = businessPairs.stream()
                .collect(Collectors.toMap(Pair::getLeft, pair -> pair.getRight() == null ? "" : pair.getRight(),
                        (first, second) -> second));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(FOLLOW_TASK);
        QFilter filter = new QFilter("businessid", "in", nameMap.keySet());
        filter.and("isdeleted", "=", Boolean.TRUE);
        DynamicObject[] tasks = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject task : tasks) {
            task.set("isdeleted", Boolean.FALSE);
            // The filter used nameMap's key set, so every loaded task's businessid is a key and
            // the lookup always finds a name.
            task.set("businessname", nameMap.get(task.getLong("businessid")));
        }
        helper.save(tasks);
    }
}
