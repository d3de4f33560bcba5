/*
 * Reads and writes standard resumes in the "tstpm_stdrsm" entity, and reads user contact fields
 * from "bos_user". Timestamps are written by loading the objects, setting one date on all of them
 * and updating them in one batch. Job status changes are persisted through a full "save" or
 * "customsave" operation. Other field maps go through ResumeService.updateStdRsmWithNoHistory.
 * updateStdRsmTalent is the common write path: the merge, talent pool, education, work experience
 * and activation methods each build a field map and pass it there. A merged resume points to its
 * main resume through "mid", and several methods follow that link.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TrackRecSumServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class StandardResumeDataHelper {

    private static final Log logger = LogFactory.getLog(StandardResumeDataHelper.class);

    /**
     * Used only by queryBosUserByQFilter.
     */
    private static final HRBaseServiceHelper BOS_USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * Shared by every resume read and write in this class; all of them target the same
     * "tstpm_stdrsm" entity.
     */
    private static HRBaseServiceHelper stdRsmServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");

    /**
     * 通过id查询任一一个标准简历
     *
     * @param id
     * @return
     */
    public static DynamicObject queryOne(Long id) {
        return stdRsmServiceHelper.loadSingle(id);
    }

    /**
     * 按字段标准简历信息
     *
     * @param stdRsmIdList
     * @param selectFields
     * @return
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> stdRsmIdList, String selectFields) {
        // selectFields is a comma-separated field list passed straight to the query, so only those
        // fields are filled on the returned objects.
        QFilter qFilter = new QFilter("id", "in", stdRsmIdList);
        return stdRsmServiceHelper.query(selectFields, new QFilter[]{qFilter});
    }

    /**
     * 批量查询标准简历信息
     *
     * @param stdRsmIdList
     * @return
     */
    public static DynamicObject[] queryStdRsmByIds(List<Long> stdRsmIdList) {
        // Loads complete objects, unlike batchQuerySelectFieldsyById, which fills only the
        // requested fields.
        return stdRsmServiceHelper.loadDynamicObjectArray(stdRsmIdList.toArray());
    }


    /**
     * 查询用户
     *
     * @param userIds
     * @return
     */
    public static DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        QFilter qFilter = new QFilter("id", "in", userIds);
        // Only these five fields are read, so callers must not expect any other user field to be
        // filled.
        return BOS_USER_HELPER.query("id,name,email,phone,useropenid", qFilter.toArray());
    }

    /**
     * 更新标准简历联系时间
     *
     * @param id
     * @param trackTime
     * @return void
     */
    public static void updateTrackTime(long id, Date trackTime, DynamicObject jobStatusObj) {
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject stdResumeDo = stdRsmServiceHelper.loadDynamicObject(qFilter);
        // jobStatusObj must be non-null because its id is read here. A resume with no status, or
        // one whose status id differs, takes the save path. For example, a stored status id of 5
        // and a new id of 5 skip to the plain tracktime update below.
        if(stdResumeDo.getDynamicObject("jobstatus")==null||!stdResumeDo.getDynamicObject("jobstatus").get("id").equals(jobStatusObj.get("id"))) {
            stdResumeDo.set("jobstatus",jobStatusObj);
            stdResumeDo.set("tracktime",trackTime);

            HRMPOperationServiceImpl service = new HRMPOperationServiceImpl("tstpm_stdrsm");
            OperateOption option = OperateOption.create();
            // The save operation persists both the new job status and the track time set just
            // above.
            service.invokeOperation("save", new DynamicObject[]{stdResumeDo}, option);

            Map<String, Object> updateMap = new HashMap<>(1);
            updateMap.put("tracktime", trackTime);
            // The history record receives only the track time; the job status is not copied into
            // it.
            HistoryServiceHelper.singleUpdateHisStdRsm(id, updateMap);
            return;
        }
        Map<String, Object> updateMap = new HashMap<>(1);
        updateMap.put("tracktime", trackTime);
        // The job status is unchanged, so only tracktime is written, and no history record is
        // made. The service is initialised with the loaded resume before the update.
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.init(stdResumeDo);
        resumeService.updateStdRsmWithNoHistory(id, updateMap);


    }

    /**
     * 更新标准简历调用
     *
     * @param ids
     * @return void
     */
    public static void updateModifyTime(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] stdResumeDo = stdRsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        // Computed once before the loop, so every resume in the batch gets the same timestamp.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (int i = 0; i < stdResumeDo.length; i++) {
            stdResumeDo[i].set("modifytime", updateDate);
        }
        // One batch update for all loaded resumes; ids with no matching record are simply absent
        // from the array.
        stdRsmServiceHelper.update(stdResumeDo);
    }

    /**
     * 更新标准简历调用
     *
     * @param ids
     * @return void
     */
    public static void updateStdRsmUpdTime(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] stdRsmDo = stdRsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        // The same one-timestamp batch pattern as updateModifyTime, but it writes stdrsmupdtime
        // instead of modifytime.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (int i = 0; i < stdRsmDo.length; i++) {
            stdRsmDo[i].set("stdrsmupdtime", updateDate);
        }
        stdRsmServiceHelper.update(stdRsmDo);
    }

    /**
     * 合并后更新标准简历调用
     *
     * @param stdRsmIds
     * @return void
     */
    public static void updateStdRsmMerge(List<Long> stdRsmIds) {
        // Each of the three TalentListServiceHelper calls adds its fields to the same per-id map.
        // Position count, recruitment status and talent pool count therefore reach
        // updateStdRsmTalent as one write per resume.
        Map<Long, Map<String, Object>> updateMaps = new HashMap<>(stdRsmIds.size());
        TalentListServiceHelper.getInstance().setPositionNumData(updateMaps, stdRsmIds);
        TalentListServiceHelper.getInstance().setRecStatus(updateMaps, stdRsmIds);
        TalentListServiceHelper.getInstance().setTalentPoolNumData(updateMaps, stdRsmIds);
        for (Long stdRsmId : stdRsmIds) {
            // Whether this write takes the customsave route or the ResumeService route depends on
            // whether the map carries a non-null "jobstatus".
            updateStdRsmTalent(stdRsmId, updateMaps.get(stdRsmId));
        }
    }

    /**
     * 更新标准简历调用 人才库部分的数据 人才库数量
     *
     * @param stdRsmIds
     * @return void
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        Map<Long, Map<String, Object>> updateMaps = new HashMap<>(stdRsmIds.size());
        //人才库数量
        TalentListServiceHelper.getInstance().setTalentPoolNumData(updateMaps, stdRsmIds);
        Date startTime = new Date();
        for (Long stdRsmId : stdRsmIds) {
            // size() is called on the entry directly, so every id needs an entry in updateMaps.
            // Ids with an empty map are skipped, so no write is issued for them.
            if (updateMaps.get(stdRsmId).size() != 0) {
                updateStdRsmTalent(stdRsmId, updateMaps.get(stdRsmId));
            }
        }
        Date endTime = new Date();
        // Logs the elapsed milliseconds for the whole loop.
        logger.info("测试添加移除人才库时长：{}", endTime.getTime() - startTime.getTime());
    }

    /**
     * 更新标准简历调用，更新标准简历字段
     *
     * @param stdRsmId  标准简历id
     * @param updateMap 待更新字段
     * @return void
     */
    public static void updateStdRsmTalent(Long stdRsmId, Map<String, Object> updateMap) {
        logger.info("StandardResumeDataHelper.updateStdRsmTalent.stdRsmId:[{}].updateMap:[{}]",stdRsmId,updateMap);
        // A non-null "jobstatus" selects the operation-based path, and in that path only the job
        // status from the map is applied; any other keys are not written. Without it, the whole
        // map is written through ResumeService.
        if (updateMap.get("jobstatus") != null) {
            QFilter qFilter = new QFilter("id", "=", stdRsmId);
            DynamicObject stdResumeDo = stdRsmServiceHelper.loadDynamicObject(qFilter);
            long mid = stdResumeDo.getLong("mid");
            // 被合并的简历改为更新主简历
            if (stdRsmId != mid) {
                stdResumeDo = stdRsmServiceHelper.loadSingle(mid);
            }
            DynamicObject jobStatusDo = stdResumeDo.getDynamicObject("jobstatus");
            // A resume without a job status compares as id 0.
            Long jobStatusId = Optional.ofNullable(jobStatusDo).map(jvalue -> jvalue.getLong("id")).orElse(0L);
            Object jobStatusIdNew = updateMap.get("jobstatus");
            // Comparing string forms lets a map value given as a String, a Long or another number
            // match the stored id. For example, "7" against a stored 7 gives "7" equals "7", so no
            // save happens.
            if (!StringUtils.equals(String.valueOf(jobStatusIdNew), String.valueOf(jobStatusId))) {
                Object jobStatus = updateMap.get("jobstatus");
                if (jobStatus instanceof String) {
                    HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_jobstatus");
                    // A String value is treated as a job status id and resolved to the full
                    // "tsrbd_jobstatus" object before it is set.
                    stdResumeDo.set("jobstatus", helper.loadSingle(Long.valueOf(jobStatus.toString())));
                } else {
                    // Any other value, such as a DynamicObject, is set as given.
                    stdResumeDo.set("jobstatus", jobStatus);
                }
                HRMPOperationServiceImpl service = new HRMPOperationServiceImpl("tstpm_stdrsm");
                OperateOption option = OperateOption.create();
                logger.info("StandardResumeDataHelper.updateStdRsmTalent.customsave.stdResumeDo[{}]:",stdResumeDo);
                // Runs the "customsave" operation, not "save", on the single resume, which may be
                // the main resume rather than stdRsmId.
                service.invokeOperation("customsave", new DynamicObject[]{stdResumeDo}, option);
            }
        } else {
            ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
            logger.info("StandardResumeDataHelper.updateStdRsmTalent.resumeService[{}]:",updateMap);
            // Unlike the job status path, this writes to stdRsmId itself even when it is a merged
            // resume. Unlike updateTrackTime, it does not call init first.
            resumeService.updateStdRsmWithNoHistory(stdRsmId, updateMap);
        }
    }

    /**
     * 根据主库标准简历id，查询主库标准简历关联的被合并的数据集
     *
     * @param id
     * @return
     */
    public static List<Long> getMergeStdIds(List<Long> id) {
        List<Long> stdIds = new ArrayList<>(16);
        // Matches resumes whose main resume is in the given list and that are flagged as merged.
        // The main resumes themselves are excluded unless they also carry ismerge = 1. The result
        // is an empty list when nothing matches.
        QFilter qFilter = new QFilter("mid", "in", id);
        qFilter.and(new QFilter("ismerge", "=", "1"));
        DynamicObject[] stdResumeDos = stdRsmServiceHelper.query("id",new QFilter[]{qFilter});
        if (stdResumeDos.length > 0) {
            for (DynamicObject dynObj : stdResumeDos) {
                stdIds.add(dynObj.getLong("id"));
            }
        }
        return stdIds;
    }

    /**
     * 根据id，查询主库标准简历Id集合（可包含该id）
     *
     * @param ids
     * @return
     */
    public static List<Long> getMainStdIds(List<Long> ids) {
        List<Long> stdIds = new ArrayList<>(16);
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] stdResumeDos = stdRsmServiceHelper.query("id,mid",new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : stdResumeDos) {
            // Records with a null mid contribute nothing.
            if (dynamicObject.get("mid") != null) {
                stdIds.add(dynamicObject.getLong("mid"));
            }
        }
        // Several merged resumes share one main id, so duplicates are removed. For example, ids 10
        // (mid 10) and 11 (mid 10) give [10].
        return TrackRecSumServiceHelper.removeDuplicate(stdIds);
    }

    /**
     * Returns mid for a merged resume and the given id otherwise, so a main resume maps to itself.
     */
    public static Long getMasterCandidateId(Long stdRsmId) {
        DynamicObject stdRsmDy = queryOne(stdRsmId);
        boolean isMerge = stdRsmDy.getBoolean("ismerge");
        Long masterCandidateId = stdRsmId;
        // The Boolean is unboxed, so this is a plain test of isMerge.
        if (Boolean.TRUE == isMerge) {
            masterCandidateId = stdRsmDy.getLong("mid");
        }
        return masterCandidateId;
    }

    /**
     * 批量查询标准简历，按id组装成Map
     *
     * @param stdRsmIdList
     * @return
     */
    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIdList) {
        DynamicObject[] stdRsms = queryStdRsmByIds(stdRsmIdList);
        // Ids with no record are absent from the map, and duplicate ids collapse to one entry.
        Map<Long, DynamicObject> stdRsmMap = Maps.newHashMapWithExpectedSize(stdRsmIdList.size());
        for (DynamicObject stdRsm : stdRsms) {
            stdRsmMap.put(stdRsm.getLong("id"), stdRsm);
        }
        return stdRsmMap;
    }

    /**
     * 根据最高学历更新标准简历，最高学历为空时清空相关字段
     */
    public static void updateStdRsmByHighestEdu(long stdRsmId, DynamicObject highestEdu) {
        HashMap<String, Object> updateParamMap = Maps.newHashMapWithExpectedSize(4);
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        if (highestEdu != null) {
            // A non-null highestEdu must have education, schoolname and educationform set, because
            // each id is read without a null check.
            Long education = highestEdu.getDynamicObject("education").getLong("id");
            Long school = highestEdu.getDynamicObject("schoolname").getLong("id");
            Long educationForm = highestEdu.getDynamicObject("educationform").getLong("id");
            String specialtyName = highestEdu.getString("specialtyname");
            // There is no "jobstatus" key, so updateStdRsmTalent writes this map through
            // ResumeService without history, and stdrsmupdtime is stamped in both branches.
            updateParamMap.put("highesteducation", education);
            updateParamMap.put("highesteduschool", school);
            updateParamMap.put("educationform", educationForm);
            updateParamMap.put("highestspecialty", specialtyName);
            updateParamMap.put("stdrsmupdtime", updateDate);
        } else {
            // Null values clear the four education fields on the resume.
            updateParamMap.put("highesteducation", null);
            updateParamMap.put("highesteduschool", null);
            updateParamMap.put("educationform", null);
            updateParamMap.put("highestspecialty", null);
            updateParamMap.put("stdrsmupdtime", updateDate);
        }
        updateStdRsmTalent(stdRsmId, updateParamMap);
    }

    /**
     * 根据最近工作经历更新标准简历，最近工作经历为空时清空相关字段
     */
    public static void updateStdRsmByRecentWorkExp(long stdRsmId, DynamicObject recentWorkExp) {
        HashMap<String, Object> updateParamMap = Maps.newHashMapWithExpectedSize(4);
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        if (recentWorkExp != null) {
            // Unlike the education method, a missing position category or industry type is stored
            // as null instead of being dereferenced.
            Long posCat = recentWorkExp.getDynamicObject("poscat") != null?recentWorkExp.getDynamicObject("poscat").getLong("id"):null;
            String positionName = recentWorkExp.getString("positionname");
            String companyName = recentWorkExp.getString("companyname");
            Long industryType = recentWorkExp.getDynamicObject("industrytype")!=null?recentWorkExp.getDynamicObject("industrytype").getLong("id"):null;
            updateParamMap.put("poscat", posCat);
            updateParamMap.put("recentposition", positionName);
            updateParamMap.put("recentcompany", companyName);
            updateParamMap.put("industrytype", industryType);
            updateParamMap.put("stdrsmupdtime", updateDate);
        } else {
            updateParamMap.put("poscat", null);
            updateParamMap.put("recentposition", null);
            updateParamMap.put("recentcompany", null);
            updateParamMap.put("industrytype", null);
            updateParamMap.put("stdrsmupdtime", updateDate);
        }
        updateStdRsmTalent(stdRsmId, updateParamMap);
    }

    /**
     * 更新激活状态和激活时间
     *
     * @param actionId
     * @param stdRsmIds
     */
    public static void updateStdRsmActivationInfo(String actionId, List<Long> stdRsmIds) {
        // Only "btn_invite" and "btn_invitedelivery" cause writes; any other action id leaves the
        // resumes untouched. actionId must be non-null, because a switch on a null String throws
        // NullPointerException.
        for (Long stdRsmId : stdRsmIds) {
            // Taken inside the loop, so resumes in one call can receive slightly different
            // activation times.
            Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            Map<String, Object> updateMap = new HashMap<>(2);
            switch (actionId) {
                case "btn_invite":
                    // The activation mode is stored as the base data id of the matching message
                    // scene.
                    updateMap.put("activationmode", CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId());
                    updateMap.put("activationtime", updateDate);
                    updateStdRsmTalent(stdRsmId, updateMap);
                    break;
                case "btn_invitedelivery":
                    updateMap.put("activationmode", CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId());
                    updateMap.put("activationtime", updateDate);
                    updateStdRsmTalent(stdRsmId, updateMap);
                    break;
            }
        }
    }

    /**
     * 查询一个标准简历
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject queryOneByFilter(String selectProperties, QFilter[] qFilters){
        // Returns a single matching record, filled with only the listed properties.
        return stdRsmServiceHelper.queryOne(selectProperties, qFilters);
    }

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    @SuppressWarnings("squid:S2095")
    private StandardResumeDataHelper() {}


    /**
     * 判断该标准简历是否在黑名单中
     * @param stdRsmId 标准简历id
     * @return
     */
    public static boolean isCandidateInBlacklist(long stdRsmId) {
        QFilter qFilter = new QFilter("id", "=", stdRsmId);
        // True only when the resume's current version has the blacklist data status; older
        // versions with that status do not count.
        qFilter.and("iscurrentversion", "=", "1");
        qFilter.and("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        return stdRsmServiceHelper.isExists(qFilter);
    }
}
