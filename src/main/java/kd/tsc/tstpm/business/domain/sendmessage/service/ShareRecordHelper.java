/*
 * Creates, saves and queries share records in tstpm_sharerecord. getShareRecordDy makes one
 * unsaved record per shared object for a single recipient, filling in the sharer's user number,
 * the recipient, the message ids and a validity date seven days ahead; saveShareRecord persists a
 * list of them in one save call. queryShareRecord reads back records whose send status is '1',
 * optionally narrowed by sharer and date range, while records built here start with status '0'.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 人才库分享记录工具类
 *
 */
public class ShareRecordHelper {

    private static final Log logger = LogFactory.getLog(ShareRecordHelper.class);

    public static ShareRecordHelper getInstance() {
        return ShareRecordHelper.Instance.SHAREHELPER_INSTANCE;
    }

    private static class Instance {
        private static final ShareRecordHelper SHAREHELPER_INSTANCE = new ShareRecordHelper();

    }

    private ShareRecordHelper() {

    }

    /**
     * 生成分享记录动态对象
     */
    public List<DynamicObject> getShareRecordDy(Map<String, Object> customParams, List<Object> msgIds, String boType) {
        List<DynamicObject> dys = Lists.newArrayListWithExpectedSize(16);
        // 生成分享记录关键信息
        List<Long> boIds = (List<Long>) customParams.get("canditatesIds");
        String sharerId = customParams.get("sharerID").toString();
        String sharerNum = getUserNumber(sharerId);

        Date shareDate = DateUtils.nowDateTime();

        DynamicObject receiverDy = (DynamicObject) customParams.get("addressee");
        String receiverId = receiverDy.getString("id");
        String receiverNum = receiverDy.getString("number");

        // Valid until seven days after the current time.
        Date validityDate = DateUtils.afterNowDateTime(7);
        // All message ids of the send are stored as one comma-separated string; for example, ids
        // 101 and 102 become '101,102'.
        String msgStringIds = listToString(msgIds);

        for (Long boId : boIds) {
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject("tstpm_sharerecord");
            dy.set("boid", boId);
            dy.set("botype", boType);
            dy.set("sharerid", sharerId);
            dy.set("sharerjobnum", sharerNum);
            dy.set("sharedate", shareDate);
            dy.set("receiverid", receiverId);
            dy.set("receiverjobnum", receiverNum);
            dy.set("validitydate", validityDate);
            dy.set("sendstatus", "0");
            dy.set("msgid", msgStringIds);
            dys.add(dy);
        }
        logger.info("ShareRecord.dys:{}", dys);
        return dys;
    }

    public void saveShareRecord(List<DynamicObject> sdy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_sharerecord");
        // Saves all records in a single call; each must be a tstpm_sharerecord object.
        serviceHelper.save(sdy.toArray(new DynamicObject[0]));
    }

    /**
     * Looks up the user by numeric id, so the id must parse as a long; returns an empty string if
     * no user is found.
     */
    public String getUserNumber(String id) {
        List<Long> listIds = new ArrayList<>(1);
        listIds.add(Long.valueOf(id));
        List<Map<String, Object>> userList = UserServiceHelper.get(listIds);
        if (userList.size() != 0) {
            Map<String, Object> userMap = userList.get(0);
            return userMap.get("number").toString();
        }
        return "";
    }

    /**
     * 根据条件查询分享记录
     *
     * @param sharerId 分享人ID
     * @param startTime 分享开始日期
     * @param endTime 分享结束日期
     */
    public DynamicObject[] queryShareRecord(String sharerId, Date startTime, Date endTime) {
        // The filters are combined: status '1' always applies, while the sharer and the inclusive
        // date bounds apply only when given, so null or empty arguments widen the search.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_sharerecord");
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);
        qFilters.add(new QFilter("sendstatus", "=", "1"));
        if (HRStringUtils.isNotEmpty(sharerId)) {
            qFilters.add(new QFilter("sharerid", "=", sharerId));
        }
        if (!HRObjectUtils.isEmpty(startTime)) {
            qFilters.add(new QFilter("sharedate", ">=", startTime));
        }
        if (!HRObjectUtils.isEmpty(endTime)) {
            qFilters.add(new QFilter("sharedate", "<=", endTime));
        }
        return serviceHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
    }

    /**
     * Joins without a trailing comma; an empty list gives an empty string.
     */
    public String listToString(List<Object> objectList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            if (i == objectList.size() - 1) {
                sb.append(objectList.get(i));
            } else {
                sb.append(objectList.get(i));
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
