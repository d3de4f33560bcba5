/*
 * Saves an incoming application resume against a standard resume: it finds or creates the standard
 * resume, records a delivery (app file) for the position when there is one, saves the application
 * resume and builds a SaveCandidateResult. Most public entry points open a transaction and, when
 * asked, take the ResumeLockService locks. newCandidate also takes a distributed lock on the
 * third-party app file id. The locks are released in finally, after the transaction handle closes.
 * Only when nothing threw is an AfterTransHandlerService queued on ResumeConstants.threadPool;
 * newCandidate and updateCandidate also queue saveFile, which converts and uploads the original
 * resume and an interview feedback file. The static re-flow methods share their save steps through
 * rsmUpdateTx.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tstpm.common.utils.AttachmentUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Used as a singleton through getInstance; the instance holds no per-call fields, so calls share
 * only the two thread pools and the static constants.
 */
public class AddResumeHandleService {

    private static final Log logger = LogFactory.getLog(AddResumeHandleService.class);

    private static AddResumeHandleService addResumeHandleService = new AddResumeHandleService();

    /**
     * Runs only the saveFile tasks queued by newCandidate and updateCandidate, separate from
     * ResumeConstants.threadPool, which runs the after-transaction handlers.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("saveFile_pool", 10, 200);

    /**
     * Returns the single instance created eagerly in the static field.
     */
    public static AddResumeHandleService getInstance() {
        return addResumeHandleService;
    }

    /**
     * In handle, resumes whose rsmsource is the TP or RP code leave the found standard resume
     * unchanged; any other source, including a null one, which a HashSet never contains, gets a
     * diff update when the result succeeded.
     */
    private static final Set<String> RSM_SOURCE_NOT_UPDATE_STD = Sets.newHashSet(RsmSourceEnum.TP.getCode(), RsmSourceEnum.RP.getCode());

    public SaveCandidateResult handle(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock) {
        // Delegates with a null resume type, which is passed unchanged to addStandResume or
        // diffUpdateStandResume.
        return handle(resumeBo, positionDt, isLock, null);
    }

    public SaveCandidateResult handle(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock, ResumeTypeEnum resumeTypeEnum) {
        DynamicObject rsm = resumeBo.getRsm();

        List<String> lockKeyList = null;

        // A new transaction, separate from any caller's, so this save commits or rolls back on its
        // own; the after-transaction work below starts only once it is closed.
        TXHandle txHandle = TX.requiresNew();
        boolean isExist;
        SaveCandidateResult result;
        try {
            if (Boolean.TRUE.equals(isLock)) {
                // 加锁
                lockKeyList = ResumeLockService.getLockKey(rsm);
                ResumeLockService.lock(lockKeyList);
            }

            // Marks the rsm as not loaded from the database, so the platform treats it as a new
            // row when it is saved.
            rsm.getDataEntityState().setFromDatabase(false);
            ResumeUtilsHelper.log(resumeBo, "AddResumeHandleService.handle");
            logger.info("AddResumeHandleService.handle.begin");

            // When isLock is true the lookup and the following insert or update run while the
            // resume lock keys are held.
            DynamicObject stdRsmDy = AddResumeService.isExistStandResume(resumeBo);
            resumeBo.setPosition(positionDt);

            isExist = stdRsmDy != null;
            if (isExist) {
                logger.info("AddResumeHandleService.handle candidate is exist");
                // The found record's id becomes the candidate id for the rest of this call.
                Long candidateId = ResumeUtilsHelper.getId(stdRsmDy);

                // Set before handleHaveCandidate, because the application resume saved there must
                // point at the standard resume.
                resumeBo.getRsm().set("stdrsm", candidateId);

                result = handleHaveCandidate(resumeBo, positionDt, candidateId);

                // The diff runs only after a successful result, so a rejected repeat delivery
                // leaves the standard resume untouched; an EMAIL source with a repeat delivery
                // still counts as success and is diffed.
                if (!RSM_SOURCE_NOT_UPDATE_STD.contains(resumeBo.getRsm().getString("rsmsource")) && result.isSuccess()) {
                    logger.info("AddResumeHandleService.handle diffUpdateStandResume");
                    AddResumeService.diffUpdateStandResume(candidateId, resumeBo, resumeTypeEnum);
                }

            } else {
                logger.info("AddResumeHandleService.handle candidate NOT exist");
                // addStandResume returns a map whose "id" entry is the new standard resume's id.
                Map<String, Long> saveResult = AddResumeService.addStandResume(resumeBo, resumeTypeEnum);

                Long candidateId = saveResult.get("id");

                resumeBo.getRsm().set("stdrsm", candidateId);

                result = handleNotHaveCandidate(resumeBo, positionDt, candidateId);
            }

            logger.info("AddResumeHandleService.handle.end");
        } catch (Exception e) {
            // Any failure is logged, rolled back and rethrown wrapped in TSCBizException, which
            // also skips the after-transaction handler below.
            logger.error("AddResumeHandleService.handle.error", e);
            txHandle.markRollback();
            throw new TSCBizException(e);
        } finally {
            // Closing the transaction before unlocking keeps the lock keys held until the writes
            // are finished.
            txHandle.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
        }

        // 事务外操作
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(result, positionDt, resumeBo, isExist);
        // Runs asynchronously; isExist tells the handler whether the standard resume was found or
        // created in this call, and a failure there cannot roll back the saves above.
        ResumeConstants.threadPool.execute(handlerAfterAddRsm);

        return result;
    }

    /**
     * 处理不更新标准简历的逻辑，例如入仓返回RP
     *
     * @param resumeBo
     * @param positionDt
     * @param isLock
     * @return
     */
    public SaveCandidateResult handleNoUpdateStdRsm(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock) {

        // Uses the stdrsm already on the rsm instead of looking up or creating a standard resume,
        // and joins any surrounding transaction through TX.required, so a caller's rollback also
        // undoes this save.
        logger.info("AddResumeHandleService.handleNoUpdateStdRsm RP");
        Long candidateId = resumeBo.getRsm().getLong("stdrsm");
        SaveCandidateResult saveCandidateResult = null;

        List<String> lockKeyList = null;
        TXHandle tx = TX.required();
        try {
            if (Boolean.TRUE.equals(isLock)) {
                // 加锁
                lockKeyList = ResumeLockService.getLockKey(resumeBo.getRsm());
                ResumeLockService.lock(lockKeyList);
            }
            // 保存投递记录
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);
            if (!saveAppFileRes.isSuccess()) {
                logger.info("AddResumeHandleService.handleNoUpdateStdRsm FAIL,stdRsmId{}", candidateId);
                // 如果投递记录保存失败，说明重复投递，返回失败结果
                saveCandidateResult = initSaveCandidateResult(false, saveAppFileRes.getAppFileId(), resumeBo.getRsm().getLong("id"), candidateId);
                // Returning inside try still runs finally, which closes the transaction without
                // rollback and releases the locks; this path skips the after-transaction handler.
                return saveCandidateResult;
            }
            logger.info("AddResumeHandleService.handleNoUpdateStdRsm SUCCESS,stdRsmId{}", candidateId);

            // The appfile link is set before saveAppRsm so the saved rsm points to the new
            // delivery.
            resumeBo.getRsm().set("appfile", saveAppFileRes.getAppFileId());

            AddResumeService.saveAppRsm(resumeBo);
            saveCandidateResult =  initSaveCandidateResult(true, saveAppFileRes.getAppFileId(), resumeBo.getRsm().getLong("id"), candidateId);
        } catch (Exception ex) {
            logger.error("AddResumeHandleService.handleNoUpdateStdRsm.error", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
        }

        // 事务外操作
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(saveCandidateResult, positionDt, resumeBo, true);
        // isExist is passed as true because the standard resume id is read from the rsm, not
        // created here.
        ResumeConstants.threadPool.execute(handlerAfterAddRsm);
        return saveCandidateResult;
    }

    /**
     * 处理已存在标准简历的逻辑
     *
     * @param resumeBo
     * @param positionDt
     * @param candidateId
     * @return
     */
    private SaveCandidateResult handleHaveCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Long candidateId) {
        // Outcomes: with a position and a new delivery, the rsm is linked and saved with success;
        // with a position and a repeat delivery, an EMAIL source still saves the rsm and reports
        // success, while any other source does not save the rsm and reports failure; with no
        // position the rsm is saved and success is reported with no app file id.
        String rsmSource = resumeBo.getRsm().getString("rsmsource");
        long rsmId = resumeBo.getRsm().getLong("id");

        SaveCandidateResult result;

        if (positionDt != null) {
            logger.info("AddResumeHandleService.handleHaveCandidate have position");
            // 保存投递记录
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);

            logger.info("AddResumeHandleService.handleHaveCandidate saveAppFileRes.isSuccess():{},rsmSource:{}"
                    , saveAppFileRes.isSuccess(), rsmSource);

            // The returned id is used in all three branches below, including the failing ones, so
            // even a failed result carries it.
            long appFileId = saveAppFileRes.getAppFileId();

            // 设置是否展示入仓信息
            ResumeBoHelper.setDeliveryIsDisplayNew(appFileId, resumeBo);

            if (saveAppFileRes.isSuccess()) {
                logger.info("AddResumeHandleService.handleHaveCandidate add appfile success");
                resumeBo.getRsm().set("appfile", appFileId);
                AddResumeService.saveAppRsm(resumeBo);
                result =  initSaveCandidateResult(true, appFileId, rsmId, candidateId);
            } else if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource)) {
                logger.info("AddResumeHandleService.handleHaveCandidate appfile repeat,Rsm Source Email");
                // The appfile field is not set here, so the rsm keeps whatever appfile it already
                // held.
                AddResumeService.saveAppRsm(resumeBo);
                result =  initSaveCandidateResult(true, appFileId, rsmId, candidateId);
                logger.info("AddResumeHandleService.handleHaveCandidate appfile repeat,Rsm Source Email handler Success");
            } else {
                // 如果投递记录保存失败，说明重复投递，返回失败结果
                logger.info("AddResumeHandleService.handleHaveCandidate add appfile fail");
                result = initSaveCandidateResult(false, appFileId,rsmId, candidateId);
            }
        } else {
            logger.info("AddResumeHandleService.handleHaveCandidate have no position");
            if (RsmSourceEnum.EMAIL.getCode().equals(rsmSource)) {
                logger.info("AddResumeHandleService.handleHaveCandidate have no position,Rsm Source Email");
                // 设置是否展示入仓信息
                ResumeBoHelper.setDeliveryIsDisplayNew(0L, resumeBo);
                AddResumeService.saveAppRsm(resumeBo);
                logger.info("AddResumeHandleService.handleHaveCandidate have no position,Rsm Source Email handler Success");
            } else {
                // Non-email sources have their appfile link cleared before the save, while email
                // sources keep theirs.
                resumeBo.getRsm().set("appfile", null);
                AddResumeService.saveAppRsm(resumeBo);
            }
            result = initSaveCandidateResult(true, null, rsmId, candidateId);
        }

        return result;
    }

    /**
     * 处理不存在标准简历的逻辑
     *
     * @param resumeBo
     * @param positionDt
     * @param candidateId
     * @return
     */
    private SaveCandidateResult handleNotHaveCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Long candidateId) {
        // The delivery result's success flag is not checked here: its app file id is linked to the
        // rsm and the result is always successful.
        logger.info("AddResumeHandleService.handleNotHaveCandidate");
        Long appFileId = null;
        if (positionDt != null) {
            logger.info("AddResumeHandleService.handleNotHaveCandidate have position");
            SaveAppFileResult saveAppFileRes = AddResumeService.manualSaveAppFile(candidateId, resumeBo, positionDt);
            appFileId = saveAppFileRes.getAppFileId();
            resumeBo.getRsm().set("appfile", saveAppFileRes.getAppFileId());
        } else {
            // With no position the delivery display flag is turned off and appFileId stays null in
            // the result.
            ResumeBoHelper.setDeliveryDisplayFalse(resumeBo);
        }

        AddResumeService.saveAppRsm(resumeBo);

        return initSaveCandidateResult(true, appFileId, resumeBo.getRsm().getLong("id"), candidateId);
    }

    /**
     * 初始化返回结果
     *
     * @param isSuccess
     * @param appFileId
     * @param rsmId
     * @param stdRsmId
     * @return
     */
    private SaveCandidateResult initSaveCandidateResult(boolean isSuccess, Long appFileId, Long rsmId, Long stdRsmId) {
        // The message is the submit-success text on success and the repeat-submission text
        // otherwise; for example, isSuccess false with appFileId 5 gives a failed result that
        // still carries app file 5 and both resume ids.
        SaveCandidateResult result = new SaveCandidateResult();
        if (isSuccess) {
            result.setMessage(SrRsmKDString.submitSuccess());
        } else {
            result.setMessage(SrRsmKDString.submitFailRepeat());
        }
        result.setSuccess(isSuccess);
        result.setAppFileId(appFileId);
        result.setRsmId(rsmId);
        result.setStdRsmId(stdRsmId);

        return result;
    }

    /**
     * 处理合并入仓后还未来得及分配的简历
     *
     * @param rsmId       其中一份简历
     * @param positionIds 所有未分配的岗位
     * @return
     */
    public List<SaveCandidateResult> handleUnAllocatedRsm(Long rsmId, List<Long> positionIds) {
        // Reloads one stored application resume and submits it once per position id against its
        // existing standard resume in a single transaction; an unknown rsmId returns an empty list
        // before anything is written.
        logger.info("AddResumeHandleService.handleUnAllocatedRsm.params:{},{}", rsmId, positionIds);
        AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
        if (appResumeBo == null) {
            return Lists.newArrayList();
        }
        // 加载子表信息
        ResumeBoHelper.loadAllListData(appResumeBo);
        // 子表数据copy
        for (String pageKey : ResumeConstants.SUBPAGES) {
            // Each sub-page entry list is replaced with the list returned by
            // ResumeUtilsHelper.copyDynamicObject before any bo is copied, so every bo built below
            // starts from that list.
            List<DynamicObject> rsmExps = appResumeBo.getEntryList(pageKey);
            rsmExps = ResumeUtilsHelper.copyDynamicObject(rsmExps);
            appResumeBo.setEntry(pageKey, rsmExps);
        }
        Long stdRsmId = appResumeBo.getRsm().getLong("stdrsm");
        // 按照positionIds的顺序查询岗位信息
        DynamicObject[] positions = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        // The array's order is not relied on: each id is matched to its position, keeping the
        // order of positionIds. For example, ids [7, 3] with positions returned as [3, 7] yield
        // [pos7, pos3]. An id with no match gives null, and that bo then takes the no-position
        // path of handleHaveCandidate.
        List<DynamicObject> positionList = positionIds.stream()
                .map(id -> Arrays.stream(positions).filter(pos -> id.equals(pos.getLong("id"))).findFirst().orElse(null))
                .collect(Collectors.toList());

        // 通过首份投递构建多份简历，岗位和投递entity不同
        appResumeBo.getDelivery().set("isfiledisplay", Boolean.TRUE);
        // isfiledisplay is set on the first bo before the copies are made. Index 0 is the original
        // bo and each later index is a copy given the same applytime, so there is one bo per
        // position and positionIds must hold at least one id.
        List<AppResumeBo> appResumeBoList = Lists.newArrayList(appResumeBo);
        for (int i = 1; i < positionList.size(); i++) {
            AppResumeBo copyResumeBo = ResumeBoHelper.copy(appResumeBo);
            copyResumeBo.getDelivery().set("applytime", appResumeBo.getDelivery().get("applytime"));
            appResumeBoList.add(copyResumeBo);
        }

        List<SaveCandidateResult> results = new ArrayList<>(appResumeBoList.size());
        // TX.required joins a surrounding transaction if there is one; the inner catch marks
        // rollback and rethrows, so one failing position undoes every save of this call.
        try (TXHandle tx = TX.required()) {
            try {
                int index = 0;
                for (AppResumeBo resumeBo : appResumeBoList) {
                    // 已经存在标准简历时，入仓类型都是已分配 1
                    resumeBo.getDelivery().set("assignstatus", "1");
                    // Each bo is marked assigned before it is saved; results follow the order of
                    // positionIds because index walks both lists together.
                    SaveCandidateResult saveCandidateResult = handleHaveCandidate(resumeBo, positionList.get(index), stdRsmId);
                    results.add(saveCandidateResult);
                    // Post-save handling runs per position inside the transaction, unlike handle,
                    // which queues its after-transaction work after closing.
                    AppFileMService.afterAppFileSaveHandle(saveCandidateResult, positionList.get(index), resumeBo);
                    index++;
                }
            } catch (RuntimeException ex) {
                logger.error("handleUnAllocatedRsm.error", ex);
                tx.markRollback();
                throw ex;
            }
        }
        logger.info("AddResumeHandleService.handleUnAllocatedRsm.end.result:{}", results);
        return results;
    }

    /**
     * 候选人修改简历为预回流简历，更新到人才简历
     *
     * @param resumeBo
     */
    public static void rsmUpdate(AppResumeBo resumeBo) {

        DynamicObject rsmDy = resumeBo.getRsm();
        long rsmId = rsmDy.getLong("id");
        logger.info("rsmUpdate.rsmId:{}",rsmId);

        // The stored rsm replaces the incoming one in the bo after ResumeUtilsHelper.copyObj, with
        // id, number, createtime, creator, appfile, delivery, stdrsm and rsmsource excluded from
        // the copy.
        DynamicObject oldRsmDy = RsmHelper.findOne(rsmId);

        ResumeUtilsHelper.copyObj(rsmDy, oldRsmDy,
                Sets.newHashSet("id", "number", "createtime", "creator", "appfile","delivery","stdrsm","rsmsource"));
        logger.info("rsmUpdate.ResumeUtilsHelper.copyObj");

        resumeBo.setRsm(oldRsmDy);

        //查询投递记录
        DynamicObject appFileDy = RsmAppFileHelper.findAppFileByRsmId(rsmId);
        // The app file found for the rsm is expected to exist, since its id is read here before
        // any other use.
        logger.info("rsmUpdate.findAppFileByRsmId,appFileId:{}",appFileDy.get("id"));
        RsmCommonService.updateAppFileByAppResume(appFileDy,resumeBo);
        ResumeUtilsHelper.setExpInfoRsmId(resumeBo);

        long stdRsmId = oldRsmDy.getLong("stdrsm");

        logger.info("rsmUpdate.stadRsmId:{}",stdRsmId);
        // 设置修改时间
        ResumeUtilsHelper.setModifyTime(oldRsmDy);
        // The app file is passed so rsmUpdateTx saves it in the same transaction; isUpdate true
        // makes it diff the existing standard resume with type INVITE_UPDATE.
        rsmUpdateTx(appFileDy, resumeBo, stdRsmId, ResumeTypeEnum.INVITE_UPDATE, true);
        // Called only after rsmUpdateTx returned without throwing.
        RsmCommonHelper.outTransaction(rsmId, Boolean.TRUE);
    }

    /**
     * 离职返聘，标准人才更新回流
     *
     * @param resumeBo
     */
    public static void stdRsmUpdate(AppResumeBo resumeBo) {

        DynamicObject rsmDy = resumeBo.getRsm();
        // On entry the rsm's id holds a standard resume id; it is swapped for that record's mid
        // and the rsm gets a fresh id, so a new application resume is saved under the main
        // standard resume.
        long stdRsmId = rsmDy.getLong("id");
        logger.info("stdRsmUpdate.stadRsmId:{}",stdRsmId);

        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
        // An id with no standard resume record makes the method do nothing.
        if (null != stdRsmDy) {
            stdRsmId = stdRsmDy.getLong("mid");
            logger.info("stdRsmUpdate.stadRsmId.MainId:{}",stdRsmId);

            // The latest delivery of the main standard resume is reused for the new rsm rather
            // than a new one being built.
            DynamicObject deliveryDy = RDeliveryHelper.getLastDeliveryByStdRsmId(stdRsmId);
            resumeBo.setDelivery(deliveryDy);

            long rsmId = ID.genLongId();
            rsmDy.set("id", rsmId);
            rsmDy.set("delivery", deliveryDy);
            rsmDy.set("stdrsm", stdRsmId);

            ResumeUtilsHelper.setExpInfoRsmId(resumeBo);
            ResumeUtilsHelper.setCreateTime(rsmDy);

            logger.info("stdRsmUpdate.rsmId:{},newDeliveryId:{}",rsmId,deliveryDy.get("id"));
            // No app file is saved here, and the standard resume is diff-updated with type
            // INVITE_UPDATE.
            rsmUpdateTx(null, resumeBo, stdRsmId, ResumeTypeEnum.INVITE_UPDATE, true);
            RsmCommonHelper.outTransaction(rsmId, Boolean.TRUE);
        }
    }

    /**
     * 离职返聘，标准人才回流预入仓，新增投递入仓和预入仓简历
     *  @param resumeBo
     * @param positionId
     */
    public static void stdRsmDeliver(AppResumeBo resumeBo, Long positionId) {

        DynamicObject rsmDy = resumeBo.getRsm();
        // As in stdRsmUpdate, the incoming id is a standard resume id and is replaced by the
        // record's mid.
        Long stdRsmId = resumeBo.getRsm().getLong("id");

        logger.info("stdRsmDeliver.stdrsmId:{}",stdRsmId);

        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
        stdRsmId = stdRsmDy.getLong("mid");
        logger.info("stdRsmDeliver.stdrsmId.MainResumeId:{}",stdRsmId);

        // A new delivery from getStdRsmDeliverDelivery is used, and the rsm gets a fresh id before
        // the transaction starts.
        DynamicObject deliveryDy = RDeliveryHelper.getStdRsmDeliverDelivery();
        long rsmId = ID.genLongId();
        logger.info("stdRsmDeliver.rsmid:{}，positionId:{}",rsmId, positionId);
        rsmDy.set("id", rsmId);
        rsmDy.set("delivery", deliveryDy);

        ResumeUtilsHelper.setExpInfoRsmId(resumeBo);
        ResumeUtilsHelper.setCreateTime(rsmDy);

        resumeBo.setDelivery(deliveryDy);
        DynamicObject positionDy = RsmPositionHelper.queryOneById(positionId);
        resumeBo.setPosition(positionDy);

        boolean isUpdate = true;

        TXHandle tx = TX.required();
        Long appFileId;
        try {
            String dataStatus = stdRsmDy.getString("datastatus");
            // A DELETED standard resume gets a new one of type INVITE and isUpdate turns false, so
            // rsmUpdateTx skips the diff and the new id is put in the unclassified talent pool
            // after the transaction; any other status keeps the main id and is diff-updated.
            if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
                // 标准简历已删除时，新增标准简历
                Map<String, Long> saveResult = AddResumeService.addStandResume(resumeBo, ResumeTypeEnum.INVITE);
                stdRsmId = saveResult.get("id");
                logger.info("stdRsmDeliver.addStandResume newStdRsmId={}", stdRsmId);
                isUpdate = false;
            }
            rsmDy.set("stdrsm", stdRsmId);
            // The delivery is saved with the tssrm_appfile_view form for the position read by
            // positionId; its success flag is only logged.
            SaveAppFileResult saveAppFileResult = AddResumeService.saveNewAppFile(stdRsmId, resumeBo, positionDy, "tssrm_appfile_view");
            appFileId = saveAppFileResult.getAppFileId();
            rsmDy.set("appfile", appFileId);

            logger.info("stdRsmDeliver.AddResumeService.saveNewAppFile：{}，appfileId:{}",saveAppFileResult.isSuccess(),saveAppFileResult.getAppFileId());

            rsmUpdateTx(null, resumeBo, stdRsmId, ResumeTypeEnum.INVITE, isUpdate);

        } catch (Exception ex) {
            logger.info("addresumehandleservice.stdRsmDeliver.e[{}]", ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

        // 新增的标准简历放入未分类人才库
        if (!isUpdate) {
            // Runs after the transaction has closed, so it happens only when the saves above did
            // not throw.
            List<Long> stdRsmIds = new ArrayList<>(1);
            stdRsmIds.add(stdRsmId);
            TalentListFunService.saveCandidate2UnClassFy(stdRsmIds);
        }
        RsmCommonHelper.outTransaction(rsmId, Boolean.TRUE);

        // appFileId is always assigned here because the catch rethrows; the check covers a save
        // result without an id.
        if (appFileId != null) {
            logger.info("stdRsmDeliver.stdRsmDeliver AppFileMService.afterAppFileSaveHandle");
            AppFileMService.afterAppFileSaveHandle(appFileId, rsmId, positionDy, resumeBo);
        }
    }


    /**
     * 处理标准简历的逻辑
     *
     * @param resumeBo
     * @param positionDt
     * @param resumeTypeEnum
     * @return
     */
    public SaveCandidateResult newCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock, ResumeTypeEnum resumeTypeEnum, Map<String, Object> otherInfoMap) {
        // Differs from handle: the standard resume is looked up by the third-party id, a delivery
        // is always saved with the tsrsc_appfile_view form whether found or created, and the app
        // file's admin org and creator are set inside the transaction.
        logger.info("AddResumeHandleService.newCandidate.otherInfoMap->{}", otherInfoMap);
        DynamicObject rsm = resumeBo.getRsm();

        List<String> lockKeyList = null;

        TXHandle txHandle = TX.requiresNew();
        String tpAppfileId = resumeBo.getTpAppfileId();
        logger.info("AddResumeHandleService.newCandidate.getTpAppfileId->{}", tpAppfileId);
        // The distributed lock on the third-party app file id is taken before the try and released
        // last in finally, so concurrent submissions of one third-party delivery run one at a
        // time.
        DLock dLock = DLock.create(tpAppfileId);
        dLock.lock();
        boolean isExist;
        SaveCandidateResult result;
        try {
            logger.info("AddResumeHandleService.newCandidate.lockinfo->{}", DLock.getLockInfo(tpAppfileId));
            if (Boolean.TRUE.equals(isLock)) {
                // 加锁
                lockKeyList = ResumeLockService.getLockKey(rsm);
                ResumeLockService.lock(lockKeyList);
            }

            rsm.getDataEntityState().setFromDatabase(false);
            ResumeUtilsHelper.log(resumeBo, "AddResumeHandleService.handle");
            logger.info("AddResumeHandleService.handle.begin");

            DynamicObject stdRsmDy = StdRsmAdapt.isExistStandResume(resumeBo.getTpStdRsmId());
            resumeBo.setPosition(positionDt);
            Long candidateId = null;
            isExist = stdRsmDy != null;

            // 如果标准简历存在则更新，不存在则新添加
            if (isExist) {
                logger.info("AddResumeHandleService.handle candidate is exist");
                candidateId = ResumeUtilsHelper.getId(stdRsmDy);
                logger.info("AddResumeHandleService.handle diffUpdateStandResume");
                // An existing standard resume is diff-updated without waiting for any delivery
                // result, unlike handle.
                AddResumeService.diffUpdateStandResume(candidateId, resumeBo, resumeTypeEnum);
            } else {
                logger.info("AddResumeHandleService.handle candidate NOT exist");
                Map<String, Long> saveResult = AddResumeService.addStandResume(resumeBo, resumeTypeEnum);
                candidateId = saveResult.get("id");
            }
            resumeBo.getRsm().set("stdrsm", candidateId);

            logger.info("AddResumeHandleService.handleNotHaveCandidate");

            //如果投递第三方投递id重复则pindex置为appfileid
            handleRepeatAppfilePindex(resumeBo);
            logger.info("AddResumeHandleService.handleNotHaveCandidate handleRepeatAppfilePindex");
            // Must follow handleRepeatAppfilePindex, which adjusts pindex on app files already
            // carrying this third-party id before the new one is added.
            SaveAppFileResult saveAppFileRes = AddResumeService.saveNewAppFile(candidateId, resumeBo, positionDt, "tsrsc_appfile_view");
            logger.info("AddResumeHandleService.handleNotHaveCandidate saveNewAppFile");
            Long appFileId = saveAppFileRes.getAppFileId();
            resumeBo.getRsm().set("appfile", saveAppFileRes.getAppFileId());

            AddResumeService.saveAppRsm(resumeBo);

            logger.info("AddResumeHandleService.handleNotHaveCandidate saveAppRsm");
            result = initSaveCandidateResult(true, appFileId, resumeBo.getRsm().getLong("id"), candidateId);
            logger.info("AddResumeHandleService.handleNotHaveCandidate initSaveCandidateResult");

            // 设置授权组织
            setAppfileAdminOrg(appFileId, otherInfoMap);
        } catch (Exception e) {
            logger.error("AddResumeHandleService.handle.error", e);
            txHandle.markRollback();
            // Rethrown as is, not wrapped; finally still closes the transaction, releases the
            // resume locks and then the distributed lock.
            throw e;
        } finally {
            txHandle.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
            dLock.unlock();
            logger.info("AddResumeHandleService.handleNotHaveCandidate unlock");
        }

        // 异步保存简历原始附件和邮件附件
        // saveFile saves the resume again with the converted URL, so it starts once the transaction and
        // the app file's org and creator are written.
        THREAD_POOL.execute(() -> this.saveFile(resumeBo, otherInfoMap));

        // 事务外操作
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(result, positionDt, resumeBo, isExist);
        // isExist tells the handler whether a standard resume was found by the third-party id.
        ResumeConstants.threadPool.execute(handlerAfterAddRsm);

        logger.info("AddResumeHandleService.handle.end");
        return result;
    }

    /**
     * 上传简历原始附件和邮件附件
     */
    private void uploadAttachments(AppResumeBo resumeBo, Map<String, Object> otherInfoMap) {
        //上传简历原始附件
        Map<String, Object> attachmentResumeMap = BizAttachmentUtil.buildAttachment("tstpm_rsm", resumeBo.getRsm().getString("resumestoadd"),
                resumeBo.getRsm().getString("fullname"), 0L, null);
        // The original resume is uploaded with whatever resumestoadd holds at this point,
        // including the original link after a failed conversion.
        List<Map<String, Object>> attachmentMapResumeList = new ArrayList<>(1);
        attachmentMapResumeList.add(attachmentResumeMap);
        // The original resume is attached before the feedback check, so it is uploaded even when
        // no interview feedback follows.
        BizAttachmentUtil.uploadAttachments("tstpm_rsm", resumeBo.getRsm().getLong("id"), "attachmentpanelap", attachmentMapResumeList);
        //上传邮件原始附件
        List<Map<String, Object>> interviewInfoMapList = (List) otherInfoMap.get("interviewInfo");
        // Only the first interviewInfo entry is read; a missing or empty list, or an empty
        // interviewFeedbackUrl, stops here with only the resume uploaded.
        if (CollectionUtils.isEmpty(interviewInfoMapList)) {
            logger.info("AddResumeHandleService-uploadAttachments-interviewInfoMapList-isempty...");
            return;
        }
        String interviewFeedbackUrl = (String)interviewInfoMapList.get(0).get("interviewFeedbackUrl");
        if (HRStringUtils.isEmpty(interviewFeedbackUrl)) {
            logger.info("AddResumeHandleService-uploadAttachments-interviewFeedbackUrl-isempty...");
            return;
        }
        logger.info("AddResumeHandleService-uploadAttachments-interviewFeedbackUrl:{}", interviewFeedbackUrl);
        // A new interview evaluation record linked to the app file is saved first, because the
        // converted file and its attachment are stored under that record's id.
        HRBaseServiceHelper interviewAssHelper = new HRBaseServiceHelper("tspr_intveval");
        DynamicObject interviewAssDy = interviewAssHelper.generateEmptyDynamicObject();
        interviewAssDy.set("id", ORM.create().genLongId("tspr_intveval"));
        interviewAssDy.set("appfile", resumeBo.getRsm().get("appfile"));
        interviewAssHelper.saveOne(interviewAssDy);
        String fileName = ResManager.loadKDString("{0}_面试评价", "AddResumeHandleService_0",
                "tsc-tstpm-business", new Object[]{resumeBo.getRsm().getString("fullname")});

        // The query is rearranged: the text after the first "tamp" becomes a leading timestamp
        // parameter, and the text before it, less its last character, follows after "&". For
        // example, "h/p?x=1&tamp=2" gives "h/p?timestamp=2&x=1". A URL with no "?", or no "tamp"
        // after it, throws here.
        String firstInterviewFeedbackUrl = interviewFeedbackUrl.substring(0, interviewFeedbackUrl.indexOf("?"));
        String twoInterviewFeedbackUrl = interviewFeedbackUrl.substring(interviewFeedbackUrl.indexOf("?") + 1);
        String[] splitInterviewFeedbackUrl = twoInterviewFeedbackUrl.split("tamp");
        String finalInterviewFeedbackUrl = firstInterviewFeedbackUrl + "?timestamp" + splitInterviewFeedbackUrl[1] + "&" + splitInterviewFeedbackUrl[0].substring(0, splitInterviewFeedbackUrl[0].length() - 1);
        logger.info("AddResumeHandleService-uploadAttachments-finalInterviewFeedbackUrl:{}", finalInterviewFeedbackUrl);
        // Converted as a .pdf under the evaluation record; a null return from a failed upload goes
        // to buildAttachment unchanged.
        String newAssUrl = this.setConversionUrl(finalInterviewFeedbackUrl, fileName, interviewAssDy.getLong("id"), "tspr", "tspr_intveval", ".pdf");
        logger.info("AddResumeHandleService-uploadAttachments-newAssUrl:{}", newAssUrl);
        Map<String, Object> attachmentAssMap = BizAttachmentUtil.buildAttachment("tspr_intveval", newAssUrl,
                fileName, 0L, null);
        List<Map<String, Object>> attachmentAssMapList = new ArrayList<>(1);
        attachmentAssMapList.add(attachmentAssMap);
        BizAttachmentUtil.uploadAttachments("tspr_intveval", interviewAssDy.getLong("id"), "attachmentpanelap", attachmentAssMapList);
    }

    /**
     * Looks up the app file mapped to the bo's third-party id. Only when that gives none are the
     * app files with that tpdataid queried, each given its own id as pindex and saved in one
     * batch; with a mapped id nothing changes.
     */
    private void handleRepeatAppfilePindex(AppResumeBo resumeBo) {
        String tpAppFileId = resumeBo.getTpAppfileId();
        Map<String, Long> appFileByTpDataIdMap = AppFileMService.getAppFileByTpDataId(ImmutableList.of(tpAppFileId));
        Long appFileIdRepeat = appFileByTpDataIdMap.get(tpAppFileId);
        // 如果不为空则表示是重复投递来的
        if (ObjectUtils.isEmpty(appFileIdRepeat)) {
            QFilter qFilter = new QFilter("tpdataid", "=", tpAppFileId);
            DynamicObject[] appFiles = AppFileMService.queryAppFileByFilter(qFilter, "pindex");
            if (ObjectUtils.isNotEmpty(appFiles)){
                for (DynamicObject appFile : appFiles) {
                    appFile.set("pindex", appFile.getLong("id"));
                }
                AppFileMService.save(appFiles);
            }
        }
    }




    /**
     * 处理标准简历的逻辑
     *
     * @param resumeBo
     * @param positionDt
     * @param resumeTypeEnum
     * @return
     */
    public SaveCandidateResult updateCandidate(AppResumeBo resumeBo, DynamicObject positionDt, Boolean isLock, ResumeTypeEnum resumeTypeEnum, Map<String, Object> otherInfoMap) {
        DynamicObject rsm = resumeBo.getRsm();

        List<String> lockKeyList = null;

        TXHandle txHandle = TX.requiresNew();
        // The standard resume and app file ids come from the rsm itself, and neither a standard
        // resume nor a delivery is created; the diff update runs first, before the rsm is saved.
        Long candidateId = resumeBo.getRsm().getLong("stdrsm");
        Long appfileId = resumeBo.getRsm().getLong("appfile");
        SaveCandidateResult result;
        try {
            if (Boolean.TRUE.equals(isLock)) {
                // 加锁
                lockKeyList = ResumeLockService.getLockKey(rsm);
                ResumeLockService.lock(lockKeyList);
            }

            logger.info("AddResumeHandleService.handle diffUpdateStandResume");
            AddResumeService.diffUpdateStandResume(candidateId, resumeBo, resumeTypeEnum);

            rsm.getDataEntityState().setFromDatabase(false);
            ResumeUtilsHelper.log(resumeBo, "AddResumeHandleService.handle");
            logger.info("AddResumeHandleService.handle.begin");

            resumeBo.setPosition(positionDt);

            logger.info("AddResumeHandleService.handle candidate is exist");


            // 设置是否展示入仓信息
            ResumeBoHelper.setDeliveryIsDisplayNew(appfileId, resumeBo);

            AddResumeService.saveAppRsm(resumeBo);
            long rsmId = resumeBo.getRsm().getLong("id");
            result = initSaveCandidateResult(true, appfileId, rsmId, candidateId);

            logger.info("AddResumeHandleService.handle.end");
        } catch (Exception e) {
            logger.error("AddResumeHandleService.handle.error", e);
            txHandle.markRollback();
            throw new TSCBizException(e);
        } finally {
            txHandle.close();
            if (null != lockKeyList) {
                ResumeLockService.unLock(lockKeyList);
            }
        }
        // Runs after the transaction closed and the locks were released, and before the admin org
        // update and saveFile start.
        AddResumeService.saveAppRsm(resumeBo);

        // 设置授权组织
        // Set before saveFile starts: its save of the app file would otherwise write the old org back.
        updateAppfileAdminOrg(result.getAppFileId(), otherInfoMap);

        // 异步保存简历原始附件和邮件附件
        THREAD_POOL.execute(() -> saveFile(resumeBo, otherInfoMap));

        // 事务外操作
        AfterTransHandlerService handlerAfterAddRsm = new AfterTransHandlerService(result, positionDt, resumeBo, Boolean.TRUE);
        // isExist is fixed to true because this path always works on the standard resume id taken
        // from the rsm.
        ResumeConstants.threadPool.execute(handlerAfterAddRsm);

        return result;
    }

    /**
     * 更新投递授权组织
     */
    private void updateAppfileAdminOrg(Long appFileId, Map<String, Object> otherInfoMap) {
        // A null or zero id is skipped; otherwise only adminorg is set from the orgId entry of
        // otherInfoMap.
        if (appFileId == null || appFileId == 0) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
        DynamicObject appfileDy = serviceHelper.queryOne(appFileId);
        appfileDy.set("adminorg", otherInfoMap.get("orgId"));
        serviceHelper.updateOne(appfileDy);
    }


    /**
     * 保存简历原始附件和邮件附件
     *
     * @param resumeBo
     * @param otherInfoMap
     */
    private void saveFile(AppResumeBo resumeBo, Map<String, Object> otherInfoMap) {
        String fileName = ResManager.loadKDString("{0}_原始简历", "AddResumeHandleService_1",
                "tsc-tstpm-business", new Object[]{resumeBo.getRsm().getString("fullname")});
        // With no extension given, it is taken from the URL's file name, e.g. "a/b.docx" gives
        // "_原始简历.docx" after the name. resumestoadd keeps its link when the URL is empty or the
        // upload fails.
        String newUrl = this.setConversionUrl(resumeBo.getRsm().getString("resumestoadd"), fileName, resumeBo.getRsm().getLong("id"), "tstpm", "tstpm_rsm", null);
        if (newUrl != null) {
            resumeBo.getRsm().set("resumestoadd", newUrl);
        }
        logger.info("AddResumeHandleService.handleHaveCandidate add appfile success");
        // Saves the rsm again outside the submit transaction, which has already closed, so the
        // converted link is stored.
        AddResumeService.saveAppRsm(resumeBo);

        //上传简历原始附件 和 邮件附件
        this.uploadAttachments(resumeBo, otherInfoMap);
    }

    /**
     * 设置投递授权组织
     */
    private void setAppfileAdminOrg(Long appFileId, Map<String, Object> otherInfoMap) {
        // Skips a null or zero id. Otherwise adminorg comes from orgId, and when the app file has
        // a tpdataid with a matching tsrsc_atsmsgrecord record, the creator is replaced: an empty
        // operator mail or no user with that email gives null, else that user's id. With no
        // tpdataid or no record, the creator is left as loaded.
        if (appFileId == null || appFileId == 0) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
        DynamicObject appfileDy = serviceHelper.queryOne(appFileId);
        appfileDy.set("adminorg", otherInfoMap.get("orgId"));

        String tpdataId = appfileDy.getString("tpdataid");
        if (HRStringUtils.isNotEmpty(tpdataId)) {

            HRBaseServiceHelper atsServiceHelper = new HRBaseServiceHelper("tsrsc_atsmsgrecord");
            DynamicObject atsMsgRecordDy = atsServiceHelper.queryOne("id,tpdataid,operatormail", new QFilter("tpdataid", "=", tpdataId));
            if (!HRObjectUtils.isEmpty(atsMsgRecordDy)) {
                String operatormail = atsMsgRecordDy.getString("operatormail");
                if (HRStringUtils.isEmpty(operatormail)) {
                    appfileDy.set("creator", null);
                } else {
                    HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
                    QFilter userQfilter = new QFilter("email", "=", operatormail);
                    DynamicObject bosUserDy = userHelper.loadDynamicObject(userQfilter);
                    if (HRObjectUtils.isEmpty(bosUserDy)) {
                        appfileDy.set("creator", null);
                    } else {
                        appfileDy.set("creator", bosUserDy.get("id"));
                    }
                }
            }
        }


        // Admin org and creator are written in this single update.
        serviceHelper.updateOne(appfileDy);
    }


    /**
     * Saves the delivery, the rsm, its sub-forms and, when given, the app file, in that order, in
     * one required transaction. For isUpdate it then marks the rsm as loaded from the database and
     * diffs the standard resume; any failure rolls back and is rethrown as TSCBizException.
     */
    private static void rsmUpdateTx(DynamicObject appFileDy, AppResumeBo resumeBo, long stdRsmId, ResumeTypeEnum resumeTypeEnum, boolean isUpdate) {
        TXHandle tx = TX.required();
        try {
            RDeliveryHelper.saveDelivery(resumeBo.getDelivery());
            logger.info("rsmUpdateTx.RDeliveryHelper.saveDelivery");

            ResumeBoHelper.saveOneRsm(resumeBo.getRsm());
            logger.info("rsmUpdateTx.ResumeBoHelper.saveOneRsm");

            ResumeBoHelper.handlerSubForm(resumeBo);
            logger.info("rsmUpdateTx.ResumeBoHelper.handlerSubForm");

            if (null != appFileDy) {
                AppFileMService.save(new DynamicObject[]{appFileDy});
                logger.info("rsmUpdateTx.AppFileMService.save");
            }

            // The rsm is marked as stored before the diff because it was saved just above.
            if (isUpdate) {
                // 标记简历为数据库中已有数据
                resumeBo.getRsm().getDataEntityState().setFromDatabase(true);
                AddResumeService.diffUpdateStandResume(stdRsmId, resumeBo, resumeTypeEnum);
                logger.info("rsmUpdateTx.diffUpdateStandResume.stadRsmId:{}",stdRsmId);
            }

        } catch (Exception ex) {
            logger.info("rsmUpdateTx.exception:{}",ex);
            tx.markRollback();
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }

    }


    /**
     * 用于TP上传文件信息
     *
     * @param tpUrl
     * @param fileName
     * @param id
     * @param appId
     * @param formId
     * @param filenameExtension
     * @return
     */
    private String setConversionUrl(String tpUrl, String fileName, long id, String appId, String formId, String filenameExtension) {
        // Returns the uploaded file's URL, or null when tpUrl is empty or anything in the upload
        // throws; exceptions are logged, not rethrown.
        try {
            logger.info("upload-url:{}", tpUrl);
            if (HRStringUtils.isNotEmpty(tpUrl)) {
                String fullFileName;
                // A given extension is appended as is; for example, fileName "a" with ".pdf" gives
                // "a.pdf".
                if (HRStringUtils.isNotEmpty(filenameExtension)) {
                    fullFileName = fileName + filenameExtension;
                } else {
                    // The extension is that of the path's last segment, without query or fragment;
                    // a segment with no "." gives none.
                    String urlPath = tpUrl.split("[?#]")[0];
                    // For example, "h/x/b.v1.docx?s=1#p" gives the path "h/x/b.v1.docx", the
                    // segment "b.v1.docx" and the extension ".docx", taken from the last dot.
                    String lastSegment = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                    String filenameExten = lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "";
                    fullFileName = fileName + filenameExten;
                }
                logger.info("fullFileName:{}", fullFileName);
                String newUrl = AttachmentUtil.upLoadFile(tpUrl, id, fullFileName, appId, formId, 0);
                logger.info("upload-newUrl:{}", newUrl);
                return newUrl;
            }
        } catch (Exception exception) {
            logger.error("AddResumeHandleService.setConversionUrl.uploadFile error:", exception);
        }
        return null;
    }
}
