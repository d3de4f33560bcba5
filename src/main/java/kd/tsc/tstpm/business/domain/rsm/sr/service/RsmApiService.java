/*
 * Turns resume sources into saved candidate resumes and deliveries for positions, and sends AI
 * label messages. For recommendation, positions and standard resumes are loaded into id-keyed
 * maps. Every position and standard-resume pair then gets a freshly copied resume, delivery and
 * entry rows, and each pair is saved on a shared thread pool. The futures are awaited afterwards
 * to write failures back into the request. Mail import parses each attachment URL, builds the
 * resume and delivery, and saves it once without a position or once per auto-assigned position,
 * recording a result code and saved resume ids on each mail item.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.EveryRecruitAddRsmInVo;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.PositionResumeRuleMService;
import kd.tsc.tstpm.business.domain.rsm.common.service.AILabelMsgHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tstpm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 简历相关接口service类
 * 1. 推荐职位
 * 2. 邮箱导入简历
 * 3. 悦招工简历投递
 * 4. 发送AI标签消息
 */
public class RsmApiService {

    private static final Log LOG = LogFactory.getLog(RsmApiService.class);

    // 通用服务类实例化
    private AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();
    /**
     * One handler is shared by every mail and referral save made through the singleton;
     * recommendation saves instead use a separate handler per task in HandlerThread.
     */
    private AddResumeHandleService addResumeHandleService = new AddResumeHandleService();

    /**
     * Properties left out when copying standard-resume entry rows: the shown duration fields, the
     * row's owner link and the operation status. The owner link and id are set again afterwards in
     * copyStdExpToRsmExp.
     */
    private static final Set<String> RSM_EXP_NOT_COPY_PROP = Sets.newHashSet("showlengthofstudy", "showlengthofwork", "showprojectduration", "rsm", "operationstatus");

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it, so its fields are shared by all callers.
     */
    private static RsmApiService rsmApiService = new RsmApiService();

    public static RsmApiService getInstance() {
        return rsmApiService;
    }

    private RsmApiService() {
    }

    /**
     * Reports the outcome by setting failPositions on the same request object, so callers read
     * which standard resumes could not be saved for which positions from rsmRecommend after the
     * call returns.
     */
    public void recommendPosition(RsmRecommend rsmRecommend) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        LOG.info("RsmService.recommendPosition start");

        List<Long> positionIds = rsmRecommend.getPositionIds();
        List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();

        // With no positions or no standard resumes nothing is queried or saved, and failPositions
        // is left as the caller provided it.
        if (positionIds.isEmpty() || stdRsmIds.isEmpty()) return;

        // 批量查询职位 基本信息
        DynamicObject[] positionArr = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        // Keyed by record id so the loops below can look up each requested id; an id with no
        // loaded record yields null on lookup.
        Map<Long, DynamicObject> positionMap = transArrayToMap(positionArr);

        // 批量查询标准简历
        DynamicObject[] stdRsmArr = StdRsmServiceHelper.getStdRsmDys(stdRsmIds);
        Map<Long, DynamicObject> stdRsmMap = transArrayToMap(stdRsmArr);

        // 调用逻辑处理层获取Future
        Map<Long, Map<Long, Future<SaveCandidateResult>>> futureMapMap =
                recommendPositionHandle(rsmRecommend, positionMap, stdRsmMap);
        // 结果校验，收集失败的标准简历
        recommendPositionResultHandle(rsmRecommend, positionMap, stdRsmMap, futureMapMap);

        LOG.info("RsmService.recommendPosition end");
        stopWatch.stop();
        // The elapsed time covers querying, submitting and waiting, because the result handling
        // blocks on every future before this point.
        LOG.info("RsmService.recommendPosition,useTime:{}ms,positionIds:{},stdRsmIds:{}", stopWatch.getTime(), positionIds, stdRsmIds);
    }

    /**
     * 调用多线程逻辑
     * @param rsmRecommend 参数
     * @param positionMap 职位map
     * @param stdRsmMap 标准简历map
     * @return 线程futureMapMap（key positionId）
     */
    private Map<Long, Map<Long, Future<SaveCandidateResult>>> recommendPositionHandle(RsmRecommend rsmRecommend, Map<Long, DynamicObject> positionMap, Map<Long, DynamicObject> stdRsmMap) {
        List<Long> positionIds = rsmRecommend.getPositionIds();
        List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();
        DynamicObject deliveryDy = rsmRecommend.getDeliveryDy();

        // Existing resumes already linked to each standard resume; getNewDelivery uses them to
        // carry over the channel name.
        Map<Long, DynamicObject> rsmMap = getRsmMapByStdRsmIds(stdRsmIds);
        IResumeService resumeService = new IResumeService();
        // The sub-table query reads entries of this main entity, so the entity must be set before
        // getStdRsmList is called.
        resumeService.setMainEntryNumber("tstpm_stdrsm");
        //  查询简历子表数据
        Map<String, Map<Long, List<DynamicObject>>> stdRsmList = resumeService.getStdRsmList(stdRsmIds);

        Map<Long, Map<Long, Future<SaveCandidateResult>>> futureMapMap = Maps.newHashMapWithExpectedSize(positionIds.size());

        // Each sub-page id here is on the resume side; resumeMapping translates it to the
        // standard-resume key used in stdRsmList.
        String[] rsmEntryName = ResumeConstants.SUBPAGES; // 简历分页子表标识
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        // Nested loop over pairs: with 2 positions and 3 standard resumes, 6 resumes with separate
        // ids and 6 deliveries are built and 6 saves submitted, since copyStdRsmToRsm and
        // getNewDelivery run again for every pair.
        for (Long positionId : positionIds) {
            DynamicObject positionDy = positionMap.get(positionId);
            Map<Long, Future<SaveCandidateResult>> futureMap = Maps.newHashMapWithExpectedSize(stdRsmIds.size());
            for (Long stdRsmId : stdRsmIds) {
                LOG.info("RsmService.recommendPosition Params positionId{},stdRsmId{}", positionId, stdRsmId);

                DynamicObject stdRsmDy = stdRsmMap.get(stdRsmId);
                // A null result means the standard resume id had no loaded record; that pair is
                // skipped and gets no future.
                DynamicObject rsmDy = copyStdRsmToRsm(stdRsmDy);// 标准简历转简历
                if (null != rsmDy) {
                    DynamicObject deliveryDyCopy = getNewDelivery(deliveryDy, rsmMap.get(stdRsmId));
                    AppResumeBo resumeBo = new AppResumeBo(rsmDy, deliveryDyCopy);
                    deaiWithRsmExp(stdRsmList, rsmEntryName, resumeMapping, stdRsmId, rsmDy, resumeBo);
                    // 异步保存简历
                    Future<SaveCandidateResult> future = ResumeConstants.threadPool.submit(new HandlerThread(resumeBo, positionDy));
                    // Futures are only collected here, not awaited, so all pairs run on the pool
                    // before any result is read in recommendPositionResultHandle.
                    futureMap.put(stdRsmId, future);
                }
            }
            // A position id with no loaded record still gets a futureMap entry, but its candidate
            // count is not updated.
            if (positionDy != null){
                AddResumeService.updatePositionCandidateNumber(positionDy);
            }
            futureMapMap.put(positionId, futureMap);
        }
        return futureMapMap;
    }

    /**
     * 处理简历中的经历分录
     * @param stdRsmList 所有子表数据（key：标准简历分页标识 value：按标准简历id分组的分录数据）
     * @param rsmEntryName 简历分页子表标识
     * @param resumeMapping 标准简历与人才简历的分页子表标识的映射（key：人才简历的分页标识 value：标准简历的分页标识）
     * @param stdRsmId 标准简历id
     * @param rsmDy 简历数据
     * @param resumeBo 简历bo
     */
    private void deaiWithRsmExp(Map<String, Map<Long, List<DynamicObject>>> stdRsmList, String[] rsmEntryName, Map<String, String> resumeMapping,
                                Long stdRsmId, DynamicObject rsmDy, AppResumeBo resumeBo) {
        //  添加所有子页签数据
        //  简历分页实体标识
        for (String entryNumber : rsmEntryName) {
            // 标准简历分页实体标识
            String stdEntryNumber = resumeMapping.get(entryNumber);
            // 标准简历可能没有子表信息
            Map<Long, List<DynamicObject>> listMap = stdRsmList.get(stdEntryNumber);
            // 这里获取到一个子表，复制到简历bo里
            if (!Objects.isNull(stdEntryNumber) && !listMap.isEmpty()) {
                // Only rows belonging to this standard resume are copied, each with the new resume
                // as owner and a fresh id; a standard resume with no rows of this kind gets an
                // empty list set.
                List<DynamicObject> rsmEntryDys = copyStdExpToRsmExp(listMap.get(stdRsmId), rsmDy.getLong("id"), entryNumber);
                resumeBo.setEntry(entryNumber, rsmEntryDys);
            }
        }
    }

    /**
     * Waits on the futures in request order and groups failed standard resumes by position; a
     * position where every save succeeded is not added to the failure list.
     */
    private void recommendPositionResultHandle(RsmRecommend rsmRecommend, Map<Long, DynamicObject> positionMap, Map<Long, DynamicObject> stdRsmMap,
                                               Map<Long, Map<Long, Future<SaveCandidateResult>>> futureMapMap) {
        List<Long> positionIds = rsmRecommend.getPositionIds();
        List<Long> stdRsmIds = rsmRecommend.getStdRsmIds();
        // 获取线程执行结果 失败收集
        List<RsmRecommend.FailPosition> failPositions = Lists.newArrayListWithExpectedSize(positionIds.size());
        // 按照职位维度，收集处理结果
        for (Long positionId : positionIds) {
            RsmRecommend.FailPosition failPosition = new RsmRecommend.FailPosition();
            DynamicObject positionDy = positionMap.get(positionId);
            failPosition.setPositionDy(positionDy);
            Map<Long, Future<SaveCandidateResult>> futureMap = futureMapMap.get(positionId);
            for (Long stdRsmId : stdRsmIds) {
                getFutureResult(stdRsmMap, stdRsmId, futureMap, failPosition);
            }
            if (!failPosition.getStdRsmDys().isEmpty()) {
                failPositions.add(failPosition);
            }
        }
        rsmRecommend.setFailPositions(failPositions);
    }

    /**
     * A save counts as failed when it returns an unsuccessful result, times out or throws. Each
     * future is awaited for at most MAX_WAIT_TIME milliseconds, but one after another, so with n
     * unfinished saves the total wait can reach n times that limit.
     */
    private static void getFutureResult(Map<Long, DynamicObject> stdRsmMap, Long stdRsmId, Map<Long,
                                                Future<SaveCandidateResult>> futureMap, RsmRecommend.FailPosition failPosition) {
        DynamicObject stdRsmDy = stdRsmMap.get(stdRsmId);
        Future<SaveCandidateResult> future = futureMap.get(stdRsmId);
        try {
            // 拿到执行结果，失败则收集标准简历
            SaveCandidateResult saveResult = future.get(ResumeConstants.MAX_WAIT_TIME, TimeUnit.MILLISECONDS);
            if (!saveResult.isSuccess()) {
                failPosition.addFailStdRsm(stdRsmDy);
            }
        } catch (InterruptedException ex) {
            LOG.error("recommendPosition error", ex);
            failPosition.addFailStdRsm(stdRsmDy);

            // Restores the interrupt status that was cleared when the exception was thrown, so
            // code higher up can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            LOG.error("recommendPosition error", ex);
            failPosition.addFailStdRsm(stdRsmDy);
            // A save still waiting or running after the wait is cancelled, as it is reported as failed.
            if (ex instanceof TimeoutException) {
                future.cancel(true);
            }
        }
    }

    /**
     * Each MailRsmAnalysis item is updated in place with a result code and, when saved, the resume
     * ids, so the caller reads outcomes from the list it passed in.
     */
    public void mailAddRsm(List<MailRsmAnalysis> mailList) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        LOG.info("RsmService.mailAddRsm BEGIN:");
        if (mailList == null || mailList.isEmpty()) {
            LOG.info("RsmService.mailAddRsm mailList.size() == 0 END");
            return;
        }
        // Used only by the closing log line: after the loop they hold the name and id of the last
        // successfully parsed resume, or these initial values when none parsed.
        String fullName = "";
        long rsmId = 0L;
        for (MailRsmAnalysis mailRsm : mailList) {// 处理解析成功的简历
            String mailRsmUrl = mailRsm.getUrl();
            LOG.info("RsmService.mailAddRsm.resumeUrl:{}", mailRsmUrl);
            ResumeInfo resumeInfo = addResumeBizServiceHelper.getInputStreamByResumeUrl(mailRsmUrl);
            if (resumeInfo != null) {
                // A status other than 200, like a missing ResumeInfo, marks the mail with code 101
                // and no save is attempted.
                if (resumeInfo.getResultStatus() == 200) {
                    // 简历解析信息组装
                    DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
                    fullName = rsm.getString("fullname");
                    rsmId = rsm.getLong("id");
                    rsm.set("rsmsource", RsmSourceEnum.EMAIL.getCode());// 邮箱导入
                    // 简历投递信息
                    DynamicObject deliveryDt = handlerDelivery(mailRsm);
                    LOG.info("RsmService.mailAddRsm.deliveryDt={}", deliveryDt.toString());

                    //  构建简历bo
                    AppResumeBo resumeBo = new AppResumeBo(rsm, deliveryDt);
                    // Entry rows are loaded into the bo before handling, so they are present for
                    // position matching and for each per-position copy.
                    addResumeBizServiceHelper.loadExpEntity(resumeInfo, resumeBo);
                    //  保存一条简历数据
                    mailAddRsmHandle(resumeBo, mailRsm);
                } else {
                    LOG.info("RsmService.mailAddRsm ANALYSIS FAIL");
                    mailRsm.setErrorCode("101");
                }
            } else {
                LOG.info("RsmService.mailAddRsm ANALYSIS FAIL");
                mailRsm.setErrorCode("101");
            }
        }
        stopWatch.stop();
        LOG.info("RsmService.mailAddRsm,fullName:{},RsmId:{},useTime:{}ms", fullName, rsmId, stopWatch.getTime());

    }

    /**
     * Code 102 is written first and replaced by 100 only when at least one save succeeds, so a
     * mail whose saves all fail ends with 102.
     */
    private void mailAddRsmHandle(AppResumeBo resumeBo, MailRsmAnalysis mailRsm) {
        // Positions chosen by the position resume rules for this resume; the result decides
        // between one unassigned save and one save per position.
        List<Long> positionIdList = PositionResumeRuleMService.rsmAssignPositionAuto(resumeBo);
        LOG.info("RsmService.mailAddRsm.rsmAssignPositionAuto,positionIdList={}", positionIdList);
        List<Long> rsmIdList = Lists.newArrayList();
        mailRsm.setErrorCode("102");

        if (positionIdList == null || positionIdList.isEmpty()) {
            LOG.info("RsmService.mailAddRsm,positionIdList == null || positionIdList.size()==0");
            SaveCandidateResult saveCandidateResult = addResumeHandleService.handle(resumeBo, null, Boolean.FALSE, ResumeTypeEnum.EMAIL);

            handlerMailAddRsmResult(saveCandidateResult, rsmIdList, null, mailRsm);
        } else {
            LOG.info("RsmService.mailAddRsm,positionIdList.else");
            // handlerDelivery created the delivery with assignstatus 0; it is switched to 1 before
            // any copy is taken, so every per-position copy carries it.
            resumeBo.getDelivery().set("assignstatus", "1");

            DynamicObject[] positionDys = RsmPositionHelper.getPositionObjByPositionIds(positionIdList);
            Map<Long, DynamicObject> positionIdMap = Maps.newHashMapWithExpectedSize(positionDys.length);
            for (DynamicObject position : positionDys) {
                positionIdMap.put(position.getLong("id"), position);
            }

            // Each position gets its own copy with new resume, delivery and entry ids, so three
            // matched positions give up to three resumes, three deliveries and three ids in
            // rsmIdList. The first copy is reset as well, so the resume id read after
            // generateResumeInfo is not the one saved.
            for (int i = 0; i < positionIdList.size(); i++) {
                AppResumeBo resumeBoSave = new AppResumeBo(resumeBo);
                resetRsmId(resumeBoSave);
                LOG.info("RsmService.mailAddRsm.resetRsmId is success");
                Long positionId = positionIdList.get(i);
                DynamicObject position = positionIdMap.get(positionId);
                SaveCandidateResult saveCandidateResult = addResumeHandleService.handle(resumeBoSave, position, Boolean.TRUE, ResumeTypeEnum.EMAIL);
                LOG.info("RsmService.mailAddRsm,positionIdList.positionname:{},deliveryId:{},rsmId:{}", position.getString("name"), resumeBoSave.getDelivery().get("id"), resumeBoSave.getRsm().get("id"));
                handlerMailAddRsmResult(saveCandidateResult, rsmIdList, position, mailRsm);
            }
        }
        // Holds only the ids of successful saves; an empty list means nothing was saved for this
        // mail.
        mailRsm.setRmsIdList(rsmIdList);
    }

    /**
     * Saves a referred resume on the channel given by the fixed ids, with its delivery already
     * marked as assigned and bound to the one requested position; the handler's result is returned
     * unchanged.
     */
    public SaveCandidateResult everyRecruitAddRsm(EveryRecruitAddRsmInVo everyRecruitAddRsmInVo) {
        AppResumeBo resumeBo = everyRecruitAddRsmInVo.getResumeBo();
        //  需要设置 渠道媒介、简历来源--悦招工
        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(1050L,	1040L, 1030L, 1170L);
        deliveryDt.set("assignstatus", "1");
        resumeBo.setDelivery(deliveryDt);
        resumeBo.getRsm().set("rsmsource", RsmSourceEnum.INTRECO.getCode());// 悦招工导入

        Long positionId = everyRecruitAddRsmInVo.getPositionId();
        DynamicObject positionDy = RsmPositionHelper.queryOneById(positionId);

        return addResumeHandleService.handle(resumeBo, positionDy, Boolean.TRUE,ResumeTypeEnum.REFEREE);
    }

    /**
     * Gives a copied bo new keys before each save: resume id, delivery id, and for every entry
     * list the owner link and row ids, all generated with ID.genLongId.
     */
    private void resetRsmId(AppResumeBo resumeBo) {
        long rsmId = ID.genLongId();
        long deliveryId = ID.genLongId();
        resumeBo.getRsm().set("id", rsmId);
        // The copy shares the resume object, so the number given to the previous save is cleared too.
        resumeBo.getRsm().set("number", null);
        resumeBo.getDelivery().set("id", deliveryId);
        //  设置所有分录rsm id
        resumeBo.getDyoCollMap().forEach((key, list) -> {
            if (list != null && !list.isEmpty()) {
                list.forEach(dy -> dy.set("rsm", rsmId));
                // The rows are shared too: new ids keep the rows saved for the previous position.
                list.forEach(dy -> dy.set("id", ID.genLongId()));
            }
        });
    }

    /**
     * On failure nothing is changed, so the mail keeps its earlier code and no id is added.
     */
    private void handlerMailAddRsmResult(SaveCandidateResult saveCandidateResult, List<Long> rsmIdList, DynamicObject position, MailRsmAnalysis mailRsm) {
        if (saveCandidateResult.isSuccess()) {
            LOG.info("RsmService.mailAddRsm SUCCESS");
            rsmIdList.add(saveCandidateResult.getRsmId());
            //  更新职位候选人
            if (position != null) {
                // Only position-bound saves update the candidate count; the unassigned save passes
                // null and skips this.
                AddResumeService.updatePositionCandidateNumber(position);
            }
            mailRsm.setErrorCode("100");
        }
    }

    /**
     * Builds a new delivery from the mail's metadata; the mail's channel-name id is used when
     * present, otherwise ResumeConstants.recruchnlnmId.
     */
    private DynamicObject handlerDelivery(MailRsmAnalysis mailInfo) {
        //  渠道媒介未映射
        Long recruchnlnmId = mailInfo.getRecruchnlnmId();
        if (recruchnlnmId == null) {
            recruchnlnmId = ResumeConstants.recruchnlnmId;
        }
        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(ResumeConstants.recruchnlMediaId, 1010L, ResumeConstants.resacqmthdId, recruchnlnmId);
        deliveryDt.set("assignstatus", "0");
        deliveryDt.set("emailsource", mailInfo.getEmailId());
        deliveryDt.set("emailtitle", mailInfo.getEmailTitle());
        deliveryDt.set("attachname", mailInfo.getAttachName());
        String titlePosition = mailInfo.getTitlePosition();//标题职位
        String attachPosition = mailInfo.getAttachPosition();//文件职位
        // The title's position wins when non-empty; for an empty title position and attachment
        // position "Sales", postposition becomes "Sales", while both raw values are still kept in
        // their own fields.
        if (HRStringUtils.isNotEmpty(titlePosition)) {
            deliveryDt.set("postposition", titlePosition);
        } else {
            deliveryDt.set("postposition", attachPosition);
        }
        deliveryDt.set("titleposition", titlePosition);
        deliveryDt.set("attachposition", attachPosition);
        deliveryDt.set("titlecity", mailInfo.getTitleCity());
        deliveryDt.set("attachcity", mailInfo.getAttachCity());
        return deliveryDt;
    }

    /**
     * 发送ai标签消息（人才简历及其对应的标准简历）
     */
    public static void publishRsmMsgToAILabel(Long rsmId) {
        LOG.info("RsmService.publishRsmMsgToAILabel send AI label msg rsmId : {},", rsmId);
        AILabelMsgHelper.publishMsg(rsmId, 0);
        LOG.info("RsmService.publishRsmMsgToAILabel stdRsm start");
        //人才简历对应标准简历id
        DynamicObject[] rsmDyArr = RsmHelper.findRsmById(rsmId, "stdrsm,stdrsm.sourcevid");
        // Only the first row is read, as the lookup is by a single resume id.
        Long stdRsmId = rsmDyArr[0].getLong("stdrsm");
        LOG.info("RsmService.publishRsmMsgToAILabel stdRsmId :[{}]", stdRsmId);
        DynamicObject event = EventHelper.queryBoEvent(stdRsmId, "1");
        if (HRObjectUtils.isEmpty(event))
            return;
        // The rows (and the label page) of a standard resume are those of its current version.
        AILabelMsgHelper.publishMsg(rsmDyArr[0].getLong("stdrsm.sourcevid"),event.getLong("id"), 1);
        LOG.info("RsmService.publishRsmMsgToAILabel stdRsm end");
    }

    /**
     * @param stdExpDyList 待复制的标准简历中经历分录的集合
     * @param rsmId        经历分录关联的简历主体id
     * @param entityId     经历分录标识
     * @return 简历体系下的经历数据
     */
    private List<DynamicObject> copyStdExpToRsmExp(List<DynamicObject> stdExpDyList, Long rsmId, String entityId) {
        // 若经历分录为空，返回空的List
        if (stdExpDyList == null || stdExpDyList.isEmpty()) {
            // An empty list rather than null lets the caller set it on the bo directly.
            return Lists.newArrayListWithExpectedSize(0);
        }
        List<DynamicObject> rsmExpDyList = Lists.newArrayListWithExpectedSize(stdExpDyList.size());
        // 遍历经历数据 复制为简历体系下的经历数据
        for (DynamicObject stdExpDy : stdExpDyList) {
            // One new empty row of the resume-side entity per source row: 3 standard rows give 3
            // new rows, each with values copied except RSM_EXP_NOT_COPY_PROP, the new resume as
            // owner and its own id.
            DynamicObject rsmExpDy = ServiceHelperCache.getHrBaseServiceHelper(entityId).generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(stdExpDy, rsmExpDy, RSM_EXP_NOT_COPY_PROP);
            rsmExpDy.set("rsm", rsmId);
            rsmExpDy.set("id", ID.genLongId());// 重置id
            rsmExpDyList.add(rsmExpDy);
        }
        return rsmExpDyList;
    }

    /**
     * 把标准简历的字段复制到简历
     * 把交集字段从标准简历中拿到，简历使用新生成的主键ID
     */
    private DynamicObject copyStdRsmToRsm(DynamicObject stdRsmDy) {
        // A missing standard resume gives null, which recommendPositionHandle uses to skip that
        // pair.
        if (stdRsmDy == null) return null;
        DynamicObject rsmDy = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
        // Only properties present in both entity types are copied, with values taken as they stand
        // on the standard resume, including its id, which is overwritten below.
        Set<String> rsmPropNameList = rsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());

        Set<String> stdRsmPropNameList = stdRsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        for (String propName : rsmPropNameList) {
            if (stdRsmPropNameList.contains(propName)) {
                rsmDy.set(propName, stdRsmDy.get(propName));
            }
        }
        // A new id makes each pair's save create a separate resume; the standard resume's id is
        // kept as the stdrsm link instead.
        rsmDy.set("id", ID.genLongId());
        rsmDy.set("stdrsm", stdRsmDy.get("id"));
        rsmDy.set("rsmsource", RsmSourceEnum.RP.getCode());// 默认为招聘门户导入
        ResumeAnalysisHelper.setCreatorAndTime(rsmDy);
        return rsmDy;
    }

    /**
     * With duplicate ids in the array, the later record replaces the earlier one; null or empty
     * input yields an empty map.
     */
    private Map<Long, DynamicObject> transArrayToMap(DynamicObject[] dyArr) {
        if (dyArr == null || dyArr.length == 0) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<Long, DynamicObject> dyMap = Maps.newHashMapWithExpectedSize(dyArr.length);
        for (DynamicObject dy : dyArr) {
            dyMap.put(dy.getLong("id"), dy);
        }
        return dyMap;
    }

    private Map<Long, DynamicObject> getRsmMapByStdRsmIds(List<Long> stdRsmIds) {
        Map<Long, DynamicObject> rsmMap = Maps.newHashMapWithExpectedSize(stdRsmIds.size());
        //  查询标准简历对应的简历
        DynamicObject[] rsmArr = RsmHelper.findRsmByStdRsmIds(stdRsmIds);
        if (rsmArr == null || rsmArr.length == 0) {
            return rsmMap;
        }
        for (DynamicObject rsmDy : rsmArr) {
            Long stdRsmId = rsmDy.getLong("stdrsm");
            // When several resumes point to one standard resume, the first one returned is kept.
            rsmMap.putIfAbsent(stdRsmId, rsmDy);
        }
        return rsmMap;
    }

    /**
     * Returns null when no template delivery is given; otherwise a copy with a fresh id, so each
     * pair gets its own delivery. When a resume already exists for the standard resume, its
     * delivery's channel name replaces the template's: template channel A with an existing resume
     * on channel B gives B.
     */
    public DynamicObject getNewDelivery(DynamicObject deliveryDy, DynamicObject stdRsmMatchRsm) {
        DynamicObject deliveryDyCopy = null;
        if (null != deliveryDy) {
            deliveryDyCopy = ResumeUtilsHelper.copyDynamicObject(deliveryDy);
            deliveryDyCopy.set("id", ID.genLongId());
            //  渠道媒介设置为标准简历对应简历的渠道媒介，或投递信息渠道媒介
            if (null != stdRsmMatchRsm) {
                Object recruchnlnm = stdRsmMatchRsm.getDynamicObject("delivery").getDynamicObject("recruchnlnm").get("id");
                deliveryDyCopy.set("recruchnlnm", recruchnlnm);
            }
        }
        return deliveryDyCopy;
    }

    /**
     * Task run on ResumeConstants.threadPool for one resume and position pair; it keeps its own
     * AddResumeHandleService and calls handleNoUpdateStdRsm rather than handle.
     */
    static class HandlerThread implements Callable<SaveCandidateResult> {
        private AddResumeHandleService addCandidateService = new AddResumeHandleService();
        private AppResumeBo resumeBo;
        private DynamicObject positionDy;

        public HandlerThread(AppResumeBo resumeBo, DynamicObject positionDy) {
            setResumeBo(resumeBo);
            setPositionDy(positionDy);
        }

        @Override
        public SaveCandidateResult call() {
            return addCandidateService.handleNoUpdateStdRsm(resumeBo, positionDy, Boolean.FALSE);
        }

        public final void setResumeBo(AppResumeBo resumeBo) {
            this.resumeBo = resumeBo;
        }

        public final void setPositionDy(DynamicObject positionDy) {
            this.positionDy = positionDy;
        }

    }
}
