/*
 * Static operations for saving a resume and linking it to positions. It looks up or creates a
 * standard resume and diff-updates an existing one after filling in missing position and delivery
 * data. It builds unsaved delivery records and creates application files, reusing an existing one
 * for the same candidate, position and apply time. It also recounts a position's candidates and
 * eliminates an application file when the configured rules or the email and status test apply.
 * Every method is static and the class keeps no state.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.business.domain.cfgresurule.service.CfgResumeRuleHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tstpm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The private constructor means the class is never instantiated; every member is static.
 */
public class AddResumeService {

    private static final Log logger = LogFactory.getLog(AddResumeService.class);

    /**
     * A comma-separated field list for application-file queries, including the isbinddelyrec flag
     * read by isLockedAppFile.
     */
    public static final String PROP_QUERY_APPFILE = "id,isbinddelyrec,highesteduschool,highesteducation,appres,modifier,modifytime,birthday," +
            "jobstatus,phone,email";

    private AddResumeService() {
    }

    public static DynamicObject isExistStandResume(AppResumeBo appResumeBo) {
        // A stdrsm id greater than 0 means the resume is already linked, so the standard resume is
        // loaded directly. Otherwise StdRsmAdapt tries to match an existing one.
        long stdRsmId = appResumeBo.getRsm().getLong("stdrsm");
        if (stdRsmId > 0L) {
            return StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        }
        return StdRsmAdapt.isExistStandResume(appResumeBo);
    }

    /**
     * The resume type is logged and passed through unchanged so the standard-resume operation
     * record shows how the resume arrived.
     */
    public static Map<String,Long> addStandResume(AppResumeBo appResumeBo, ResumeTypeEnum resumeTypeEnum) {
        logger.info("rsm_opRecord_to_stdrsm resumeTypeEnum:{}", resumeTypeEnum);
        return StdRsmAdapt.addStandResume(appResumeBo, resumeTypeEnum);
    }

    /**
     * Defaults the resume type to APP_FILE_UPDATE.
     */
    public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo) {
        diffUpdateStandResume(stdRsmId, appResumeBo, ResumeTypeEnum.APP_FILE_UPDATE);
    }

    public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo, ResumeTypeEnum resumeTypeEnum) {
        // This nulls the number on the caller's resume object itself, so the change is visible
        // after the call returns.
        appResumeBo.getRsm().set("number", null);
        DynamicObject positionDy = appResumeBo.getPosition();
        // When no position is attached, it is read from the resume's application file. If that
        // file cannot be found, the position stays empty and the diff still runs.
        if (HRObjectUtils.isEmpty(positionDy)) {
            long appFileId = appResumeBo.getRsm().getLong("appfile");
            DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId);
            if (!HRObjectUtils.isEmpty(appFileDy)) {
                positionDy = appFileDy.getDynamicObject("position");
                appResumeBo.setPosition(positionDy);
            }
            logger.info("appFileId = {}", appFileId);
        }
        DynamicObject deliveryDy = appResumeBo.getDelivery();
        // A missing delivery is loaded from the resume, and both fallbacks are written back into
        // appResumeBo before the diff.
        if (HRObjectUtils.isEmpty(deliveryDy)) {
            deliveryDy = RsmCommonService.getDelivery(appResumeBo.getRsm());
            appResumeBo.setDelivery(deliveryDy);
        }
        logger.info("rsm_opRecord_to_stdrsm resumeTypeEnum:{}", resumeTypeEnum);
        StdRsmAdapt.diffUpdateStandResume(stdRsmId, appResumeBo, resumeTypeEnum);
    }

    /**
     * Recounts the position's candidates and stores the total. Any exception is logged and
     * swallowed, so a failed count never aborts the caller.
     */
    public static void updatePositionCandidateNumber(DynamicObject positionDt) {
        try {
            Long candidateNum = RsmPositionHelper.getCountBySinglePositionId(positionDt.getLong("id"));
            PositionMService.updateCandidateNumByPositionId(positionDt.getLong("id"), candidateNum);
        } catch (Exception e) {
            logger.error("AddResumeBizServiceHelper.AddResumeSaveThreadPool.updateCandidateNumByPositionId.error", e);
        }
    }


    public static boolean isLockedAppFile(DynamicObject appFile) {
        return appFile.getBoolean("isbinddelyrec");
    }

    /**
     * Builds a delivery record in memory only; nothing is persisted here, so the caller must save
     * it. The id, the current user and the same timestamp fill the apply, create and modify
     * fields, and assignstatus starts at "1".
     */
    public static DynamicObject generateDeliveryDt(Object media, Object appmthd, Object resacqMthd, Object recruchnlnm) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrdelivery");
        DynamicObject deliveryDt = hrBaseServiceHelper.generateEmptyDynamicObject();
        Long userId = TSCRequestContext.getUserId();
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        deliveryDt.set("id", ID.genLongId());
        deliveryDt.set("applytime", nowTime);
        deliveryDt.set("recruchnlmedia", media);
        deliveryDt.set("appmthd", appmthd);
        deliveryDt.set("resacqmthd", resacqMthd);
        deliveryDt.set("recruchnlnm", recruchnlnm);
        deliveryDt.set("isfiledisplay", YesOrNotEnum.YES.toString());
        deliveryDt.set("deliveryper", userId);
        deliveryDt.set("creator", userId);
        deliveryDt.set("createtime", nowTime);
        deliveryDt.set("modifier", userId);
        deliveryDt.set("modifytime", nowTime);
        deliveryDt.set("assignstatus", "1");
        return deliveryDt;
    }

    /**
     * One application file is allowed per candidate, position and delivery apply time. The
     * delivery is taken through ResumeBoHelper.getDelivery.
     */
    public static SaveAppFileResult manualSaveAppFile(Long candidateId, AppResumeBo appResumeBo, DynamicObject positionDt) {
        DynamicObject appFileDt = RsmHelper.getAppFileByStdRsmMidAndPositionId(candidateId, positionDt.getLong("id"), ResumeBoHelper.getDelivery(appResumeBo).getDate("applytime"));
        // With no existing file, a new one is created through the tssrm_appfile_view form.
        if (null == appFileDt) {
            return saveNewAppFile(candidateId, appResumeBo, positionDt, "tssrm_appfile_view");
        } else {
            // If a file already exists, nothing is saved. The result reports success false and
            // newAppFile false, and carries the existing file's id so the caller can still refer
            // to it.
            SaveAppFileResult result = new SaveAppFileResult();
            result.setSuccess(false);
            result.setAppFileId(appFileDt.getLong("id"));
            result.setNewAppFile(false);
            return result;
        }
    }

    public static SaveAppFileResult saveNewAppFile(Long candidateId, AppResumeBo appResumeBo, DynamicObject positionDt, String formId) {
        SaveAppFileResult result = new SaveAppFileResult();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
        DynamicObject appFileDt = helper.generateEmptyDynamicObject();
        // The id is generated for the helper's entity before saving, so the result can carry it.
        // The success flags are set up front; if the save below throws, the exception propagates
        // and no result is returned.
        long appFileId = ORM.create().genLongId(helper.getEntityName());
        result.setAppFileId(appFileId);
        result.setSuccess(true);
        result.setNewAppFile(true);
        appFileDt.set("id", result.getAppFileId());
        appFileDt.set("stdrsm", candidateId);
        appFileDt.set("deliveryrec", ResumeBoHelper.getDelivery(appResumeBo));
        appFileDt.set("position", positionDt);
        appFileDt.set("appres", appResumeBo.getRsm().getLong("id"));
        // 有第三方应聘档案id时以其作为pindex，否则使用新生成的appFileId
        if (ObjectUtils.isNotEmpty(appResumeBo.getTpAppfileId())) {
            appFileDt.set("pindex", appResumeBo.getTpAppfileId());
        } else {
            appFileDt.set("pindex", appFileId);
        }
        // Third-party id and system are copied only when a third-party application-file id is
        // present.
        setTpInfo(appFileDt, appResumeBo);
        logger.info("AddResumeHandleService.handleNotHaveCandidate saveAppFileOperation begin");
        // Persistence is delegated here, along with the position and resume context.
        AppFileMService.saveAppFileOperation(appFileDt, positionDt, appResumeBo);
        logger.info("AddResumeHandleService.handleNotHaveCandidate saveAppFileOperation end");
        return result;
    }

    private static void setTpInfo(DynamicObject appFile, AppResumeBo appResumeBo) {
        String tpAppfileId = appResumeBo.getTpAppfileId();
        if (ObjectUtils.isNotEmpty(tpAppfileId)) {
            appFile.set("tpdataid", tpAppfileId);
            appFile.set("tpsys", appResumeBo.getTpSys());
        }
    }

    /**
     * Saving is delegated entirely to ResumeBoHelper.
     */
    public static void saveAppRsm(AppResumeBo appResumeBo) {
        ResumeBoHelper.save(appResumeBo);
    }

    /**
     * appFileId must be non-null because it is unboxed with longValue. rsmId must identify an
     * existing resume whenever the else branch runs.
     */
    public static void filterEliminateCandidate(Long appFileId, Long rsmId, Long positionId) {
        logger.info("filterEliminateCandidate.params:{},{},{}", appFileId, rsmId, positionId);
        DynamicObject appFile = RsmAppFileHelper.queryOneById(appFileId.longValue());
        // The configured rule check runs only when a position is given. If it marks the candidate
        // as eliminated, the file is eliminated with code "2" and the source check is skipped.
        if (positionId != null && CfgResumeRuleHelper.isCandidateEliminated(rsmId, positionId)) {
            AppFileMService.eliminateAppFile(new DynamicObject[] {appFile}, "2", null, null);
        } else {
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            String rsmSource = rsm.getString("rsmsource");
            logger.info("filterEliminateCandidate.validate:{}", rsmSource);
            // Otherwise, elimination with code "3" happens only when both conditions hold: the
            // resume came from email and the file status is "B".
            if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource) && "B".equals(appFile.getString("filestatus"))) {
                AppFileMService.eliminateAppFile(new DynamicObject[] {appFile}, "3", null, null);
            }
        }
    }

}
