/*
 * Manages follow records in tstpm_attention, each linking a creator user, a followed resume id
 * (attresume) and a resume type. isAttention, remAttention, queryAttentionList and getMyAttention
 * filter on the current request user. updateMyAttention works across all users: when a resume is
 * merged into another, it moves every user's follow of the source onto the target. It first reads
 * the creators following each side. Source follows of users who already follow the target are
 * deleted, and the remaining ones are repointed, so no user ends up following the target twice.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 简历关注辅助类
 */
public class ResumeAttentionHelper {
    /**
     * 判断简历是否已经被我关注
     *
     * @param resumeId   简历mid
     * @param resumeType 简历类型（1：标准简历 0：来源简历）
     * @return 是否已经被我关注
     */
    public static boolean isAttention(Long resumeId, String resumeType) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("creator", "=", TSCRequestContext.getUserId());
        qFilter.and(new QFilter("attresume", "=", resumeId));
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        DynamicObject[] attentionDos = hrServiceHelper.query("id", new QFilter[]{qFilter});
        // True when at least one matching row exists, whatever the count.
        boolean flag = false;
        if (attentionDos.length > 0) {
            flag = true;
        }
        return flag;
    }


    /**
     * 删除我的关注中的简历
     *
     * @param resumeIds  简历mid列表
     * @param resumeType 简历类型（1：标准简历 0：来源简历）
     */
    public static void remAttention(List<Long> resumeIds, String resumeType) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("creator", "=", TSCRequestContext.getUserId());
        qFilter.and(new QFilter("attresume", "in", resumeIds));
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        // Deletes only the current user's rows; other users' follows of the same resumes stay.
        hrServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }

    /**
     * 批量查询关注的人才map
     *
     * @param resumeIds  待查询的简历ID
     * @param resumeType 简历类型
     * @return map 简历
     */
    public static Map<Long, DynamicObject> queryAttentionList(List<Long> resumeIds, String resumeType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_attention");
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        QFilter filter = new QFilter("attresume", "in", resumeIds)
                .and(new QFilter("creator", "=", TSCRequestContext.getUserId()))
                .and(new QFilter("attresumetype", "=", resumeType));
        // Only attresume is selected because the map is keyed by followed resume id. A resume
        // absent from the map is not followed by the current user, and several rows for one resume
        // keep the last one.
        DynamicObject[] dys = serviceHelper.query("attresume" /*人才关注所对应的人才*/, new QFilter[]{filter});
        //// 获取关注数据
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                result.put(dy.getLong("attresume"), dy);
            }
        }
        return result;
    }

    /**
     * 获取我的关注
     *
     * @param resumeType 简历类型
     * @return
     */
    public static List<Long> getMyAttention(String resumeType) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("creator", "=", TSCRequestContext.getUserId());
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        DynamicObject[] attentionDys = hrServiceHelper.query("attresume", new QFilter[]{qFilter});
        // Ids follow the query order, and a resume appears once for each follow row the user has
        // for it.
        List<Long> idList = Lists.newArrayListWithCapacity(attentionDys.length);
        for (DynamicObject dy : attentionDys) {
            long id = dy.getLong("attresume");
            idList.add(id);
        }
        return idList;
    }

    /**
     * 更新我的关注
     * @param mergeFrom
     * @param mergeTo
     */
    public static void updateMyAttention(DynamicObject mergeFrom, DynamicObject mergeTo){
        // The merge runs only when some user follows mergeFrom as type "0"; the type is fixed to
        // "0" throughout.
        if (isMergeFromExist(mergeFrom.getLong("id"), "0")) {
            Long fromResume = mergeFrom.getLong("id");
            Long toResume = mergeTo.getLong("id");
            //1.获取mergeFrom和mergeTo的关注list
            Map<Long, Boolean> fromResumes = queryResumeList(fromResume, "0");
            Map<Long, Boolean> toResumes = queryResumeList(toResume, "0");
            List<Long> updateIds = new ArrayList<>(10);
            List<Long> deleteIds = new ArrayList<>(10);
            // The keys are the creators who follow the source. For example, source followers 1, 2
            // and 3 with target follower 2 give deleteIds [2] and updateIds [1, 3].
            Set<Long> set = fromResumes.keySet();
            for (Long key : set) {
                // toResumes.get returns null for creators who don't follow the target, and that
                // counts as not following.
                if (HRObjectUtils.equals(toResumes.get(key), true)) {
                    deleteIds.add(key);
                } else {
                    updateIds.add(key);
                }
            }
            //2.mergeFrom中的要更新的要删除,和mergeTo相等的要删除
            delAttention(deleteIds, "0", fromResume);
            updateAttention(updateIds, "0", fromResume, toResume);
        }
    }

    /**
     * 判断mergeFrom是否被关注
     * @param resumeId
     * @param resumeType
     * @return
     */
    private static boolean isMergeFromExist(Long resumeId, String resumeType) {
        // Unlike isAttention, this check has no creator filter, so a follow by any user counts.
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("attresume", "=", resumeId);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        DynamicObject[] attentionDos = hrServiceHelper.query("id", new QFilter[]{qFilter});
        boolean flag = false;
        if (attentionDos.length > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取尊属人才的关注list
     * @param resumeId
     * @param resumeType
     * @return
     */
    private static Map<Long, Boolean> queryResumeList(Long resumeId, String resumeType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_attention");
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(16);
        QFilter filter = new QFilter("attresume", "=", resumeId).and(new QFilter("attresumetype", "=", resumeType));
        DynamicObject[] dys = serviceHelper.query("creator", new QFilter[]{filter});
        //// 获取关注数据
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                // creator is a reference, so its id is used as the key; the value is always true
                // and the map serves as a set of follower ids.
                result.put(dy.getDynamicObject("creator").getLong("id"), true);
            }
        }
        return result;
    }

    /**
     * 删除关注
     * @param creatorIds
     * @param resumeType
     * @param fromResume
     */
    private static void delAttention(List<Long> creatorIds, String resumeType, Long fromResume) {
        // An empty list returns before any query, so no filter is built on an empty creator list.
        if (creatorIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("creator", "in", creatorIds);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        qFilter.and(new QFilter("attresume", "=", fromResume));
        hrServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }

    /**
     * 更新关注
     * @param creatorIds
     * @param resumeType
     * @param fromResume
     * @param toResume
     */
    private static void updateAttention(List<Long> creatorIds, String resumeType, Long fromResume, Long toResume) {
        if (creatorIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tstpm_attention");
        // 构建过滤条件
        QFilter qFilter = new QFilter("creator", "in", creatorIds);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        qFilter.and(new QFilter("attresume", "=", fromResume));
        // Each matching source row gets attresume set to the target resume, and all rows are saved
        // in one update call.
        DynamicObject[] updateDy = hrServiceHelper.query("attresume", new QFilter[]{qFilter});
        for (int iNumber = 0; iNumber < updateDy.length; ++iNumber) {
            updateDy[iNumber].set("attresume", toResume);
        }
        hrServiceHelper.update(updateDy);
    }
}
