/*
 * Turns events on standard resumes into operation-record messages and sends them. Each event
 * method gathers the names involved and builds the sentence through StdRsmORStructText. It wraps
 * each affected resume in an OprecordMessageModel via getStdRsmORModel and passes the collected
 * list to sendStdRsmOpRecord, which hands it to OprecordMQ. A KDException from sending is logged
 * rather than rethrown. resumeCreateOpRecord chooses the creation record to write from the
 * OpDefEnum behind a ResumeTypeEnum.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tstpm.business.domain.stdrsm.domain.ResumeOpRecord;

/**
 * 构建标准简历操作记录数据
 *
 */
public class StdRsmOpRecordService {
    private static final Log logger = LogFactory.getLog(StdRsmOpRecordService.class);

    private static final String REGEX = ",";

    private static final String DELIMITER = "、";

    public static StdRsmOpRecordService getInstance() {
        return Instance.STDRSM_INSTANCE;
    }

    private static class Instance {
        /**
         * Holder idiom: the JVM creates this instance once, when getInstance is first called.
         */
        private static final StdRsmOpRecordService STDRSM_INSTANCE = new StdRsmOpRecordService();
    }

    private StdRsmOpRecordService() {
    }

    /**
     * 将候选人加入黑名单、将候选人移除黑名单、候选人标准简历删除、从简历回收站中恢复
     * @param rsmDys    标准简历
     * @param opDefEnum 操作类型
     */
    public void commonOpRecord(DynamicObject[] rsmDys, OpDefEnum opDefEnum){
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // One operator name, taken from the current request, is shared by every record in this
        // batch.
        String operatorName = RequestContext.get().getUserName();
        for (DynamicObject rsmDy : rsmDys) {
            String bizObjName = rsmDy.getString("fullname");
            // Passes operator then full name, which suits the two-placeholder templates such as
            // joinBlacklist and deleteStdRsm. An empty array still sends an empty list.
            String opText = StdRsmORStructText.getInstance().getCommonORText(opDefEnum, operatorName, bizObjName);
            modelList.add(getStdRsmORModel(rsmDy,opDefEnum,opText,null));
        }
        sendStdRsmOpRecord(modelList);
    }

    /**
     *  标准简历的合并
     * @param mergeFrom       被合并的标准简历
     * @param mergeTo         合并到标准简历里面的标准简历
     * @param message         是否添加标准简历的操作记录
     */
    public void mergeCandidatesOR(DynamicObject mergeFrom,DynamicObject mergeTo,String message){
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // 被合并的简历
        String mergeFromText = getStdRsmTest(mergeFrom);
        // 合并的简历
        String mergeToText = getStdRsmTest(mergeTo);

        // One text serves both resumes. The list order is: the merge record for mergeTo, the
        // optional blacklist record, then the merge record for mergeFrom.
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.MERGE_CANDIDATES, operatorName, mergeFromText, mergeToText);
        modelList.add(getStdRsmORModel(mergeTo, OpDefEnum.MERGE_CANDIDATES,opText,null));
        // 如果将标准简历加入黑名单
        if (HRStringUtils.isNotEmpty(message)){
            String bizObjName = mergeTo.getString("fullname");
            String newOpText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.JOIN_BLACKLIST, operatorName, bizObjName);
            modelList.add(getStdRsmORModel(mergeTo,OpDefEnum.JOIN_BLACKLIST,newOpText,null));
        }
        // 被合并的简历添加操作记录
        modelList.add(getStdRsmORModel(mergeFrom, OpDefEnum.MERGE_CANDIDATES,opText,null));
        sendStdRsmOpRecord(modelList);
    }
    /**
     * 标准简历的取消疑似
     * @param dys 参与取消疑似的标准简历
     */
    public void cancelSuspectedOR(DynamicObject[] dys){
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // A、B 两个简历的操作记录
        DynamicObject candidateA = dys[0];
        DynamicObject candidateB = dys[1];

        String cancelAText = getStdRsmTest(candidateA);
        String cancelBText = getStdRsmTest(candidateB);

        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.CANCEL_SUSPECTED, operatorName, cancelAText, cancelBText);
        modelList.add(getStdRsmORModel(candidateA,OpDefEnum.CANCEL_SUSPECTED,opText,null));
        modelList.add(getStdRsmORModel(candidateB,OpDefEnum.CANCEL_SUSPECTED,opText,null));

        sendStdRsmOpRecord(modelList);
    }
    /**
     * 设为显示版本
     * @param vid 设为显示版本的标准简历的id
     * @param stdRsmId 标准简历的boId
     */
    public void setDisplayVersionOR(long vid,long stdRsmId){
        // Selects the versions of one resume whose sourcevid is 0, sorted by id ascending, so a
        // version's label is its 1-based position in that order.
        QFilter filter = new QFilter("sourcevid","=",0L);
        filter.and("boid","=",stdRsmId);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        DynamicObject[] dys= helper.query("fullname",new QFilter[]{filter},"id  asc");
        // Trace: for ids 10, 12, 15 and vid 12, the loop stops with index 2, which gives "v2", and
        // the last label is "v3" from the row count. If vid is not among the rows, index ends
        // equal to dys.length.
        int index = 0;
        for (DynamicObject dy : dys) {
            index++;
            if (vid == dy.getLong("id")){
                break;
            }
        }

        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // The chosen version is loaded separately by vid. Its name goes into the text, and it is
        // the resume the record is attached to.
        DynamicObject hisDy = helper.loadSingle(vid);
        String bizObjName = hisDy.getString("fullname");
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.SET_DISPLAY_VERSION, operatorName, bizObjName, "v" + index, "v" + dys.length);
        modelList.add(getStdRsmORModel(hisDy,OpDefEnum.SET_DISPLAY_VERSION,opText,null));

        sendStdRsmOpRecord(modelList);
    }
    /**
     * 全网应聘创建标准简历的操作记录:候选人%s通过%s应聘%s，创建了标准简历
     *
     * @param resume      简历
     * @param positionName 岗位
     */
    public void activeDeliverOR(DynamicObject resume,String channelType,String positionName) {
        String resumeName = resume.getString("fullname");
        String opText;
        // With a position, the three-value activeDeliver template is used. Without one, a
        // two-value sentence without the position is formatted with the default locale. Either
        // way, the record is filed under FOUND_STDRSM, with the candidate's name as operator name.
        if (HRStringUtils.isNotEmpty(positionName)){
            opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.ACTIVE_DELIVER, resumeName, channelType, positionName);
        }else {
            String message = ResManager.loadKDString("候选人%s通过%s应聘，创建了标准简历。",
                    "StdRsmORStructText_18", "tsc-tstpm-business", new Object[0]);
            opText = String.format(message,resumeName,channelType);
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM,opText,resumeName);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 内推创建标准简历内的操作记录:候选人%s通过%s应聘%s，创建了标准简历，推荐人为%s
     *
     * @param resume      简历
     * @param channelType 渠道类型
     * @param positionName 岗位
     * @param recommend    推荐人
     */
    public void recommendOR(DynamicObject resume, String channelType, String positionName, String recommend) {
        String resumeName = resume.getString("fullname");
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.RECOMMEND, resumeName, channelType, positionName,recommend);
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // The recommender becomes the record's operator name. If it is empty, getStdRsmORModel
        // falls back to the current user's name.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM,opText,recommend);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 手动创建标准简历
     *
     * @param resume 简历
     * @param channelType 渠道类型
     * @param operate 操作者
     */
    public void handlerCreateOR(DynamicObject resume, String channelType,String operate) {
        String resumeName = resume.getString("fullname");
        // The operator goes first, as the handlerSave template expects operator, channel,
        // candidate.
        String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.HANDLER_SAVE, operate, channelType, resumeName);
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.FOUND_STDRSM,opText,operate);
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 更新标准简历
     * @param resume 标准简历
     * @param position 岗位
     * @param typeEnum  类型枚举
     * @param changeListMap  更新字段
     */
    public void resumeUpdateOR(DynamicObject resume, DynamicObject position, ResumeTypeEnum typeEnum,List<Map<String, Object>> changeListMap){
        String resumeName = resume.getString("fullname");
        String orText;
        String operate;
        // Types mapped to INTVI_UPDATE_RSM or ACTIVE_DELIVER (INVITE_UPDATE, EMAIL, INVITE) get
        // fixed text with the candidate as operator. Other types use the current user: with no
        // position they get the stdRsmUpdate text; otherwise they get appFileUpdate with number
        // and name joined without a separator, e.g. "P01" and "Dev" give "P01Dev".
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.INTVI_UPDATE_RSM) || typeEnum.getOpDefEnum().equals(OpDefEnum.ACTIVE_DELIVER)){
            orText = ResManager.loadKDString("候选人更新了简历信息", "StdRsmORStructText_17", "tsc-tstpm-business", new Object[0]);
            operate = resume.getString("fullname");
        } else {
            operate = RequestContext.get().getUserName();
            if (Objects.isNull(position)){
                orText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.STD_RSM_UPDATE, operate, resumeName);
            }else {
                String positionName = position.getString("number") + position.get("name");
                orText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.APP_FILE_UPDATE, operate, positionName, resumeName);
            }
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(1);
        // Every branch files the record under UPDATE_STDRSM; the type only decides the wording and
        // the operator name.
        OprecordMessageModel model = getStdRsmORModel(resume, OpDefEnum.UPDATE_STDRSM, orText, operate);
        // The field-level change rows are attached only when a change list is given.
        if (null != changeListMap){
            model.setChangeList(getChangeModelList(changeListMap));
        }
        modelList.add(model);
        sendStdRsmOpRecord(modelList);
    }

    /**
     * 构建更新类的操作记录表体的展示
     * @param changeListMap changeList展示
     * @return List<OprecordChangeModel>
     */
    public List<OprecordChangeModel> getChangeModelList(List<Map<String, Object>> changeListMap){
        List<OprecordChangeModel> changeModelList = Lists.newArrayListWithExpectedSize(16);
        for (Map<String, Object> changeMap : changeListMap) {
            OprecordChangeModel changeModel = new OprecordChangeModel();
            // String.valueOf turns a missing key into the text "null" rather than a null value.
            changeModel.setFieldkey(String.valueOf(changeMap.get("fieldKey")));
            changeModel.setFieldname(String.valueOf(changeMap.get("fieldName")));
            changeModel.setOriginalvalue(String.valueOf(changeMap.get("originalValue")));
            changeModel.setNewvalue(String.valueOf(changeMap.get("newValue")));
            changeModelList.add(changeModel);
        }
        return changeModelList;
    }
    /**
     * 构造标准简历操作记录模型
     * @param resume    简历
     * @param opDefEnum 操作类型
     * @param opText    操作文本
     * @param operate   操作者
     * @return 标准简历操作记录模型
     */
    public  OprecordMessageModel getStdRsmORModel(DynamicObject resume, OpDefEnum opDefEnum, String opText, String operate) {
        OprecordMessageModel model = new OprecordMessageModel();
        // The operator id is always the current user, even when the operator name is overridden
        // below.
        model.setOperator(RequestContext.get().getCurrUserId());
        if (HRStringUtils.isNotEmpty(operate)){
            model.setOperatorname(operate);
        }else {
            model.setOperatorname(RequestContext.get().getUserName());
        }
        model.setBizobjname(resume.getString("fullname"));
        model.setBizentry("tstpm_stdrsm");
        // The business object id comes from the resume's "mid" field, not its "id".
        model.setBizobj(resume.getLong("mid"));
        model.setOpnumber(opDefEnum.getCode());
        logger.info("StdRsmOpRecordService.sendStdRsmOpRecord.opDefNum:{}",opDefEnum.getCode());
        model.setOptime(DateUtils.nowDateTime());
        model.setOprtext(opText);

        logger.info("StdRsmOpRecordService.sendStdRsmOpRecord.model:{}",model);

        return model;
    }

    /**
     * 发送对标准简历操作记录的消息
     * @param modelList    模型数据
     */
    public void sendStdRsmOpRecord(List<OprecordMessageModel> modelList) {
        // modelList must not be null: toString is called on it before the try block.
        logger.info("StdRsmOpRecordService.sendStdRsmOpRecord.modelList:{}",modelList.toString());
        try {
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException exception) {
            logger.error("sendStdRsm error:", exception);
        }
    }

    /**
     * 简历创建时的情况
     * @param opRecord 标准简历操作记录
     */
    public void resumeCreateOpRecord(ResumeOpRecord opRecord){
        // The three checks are independent, but one type maps to one code, so at most one record
        // is sent. Types mapped to other codes, such as INVITE_UPDATE or STD_RSM_UPDATE, send
        // nothing here. For RECOMMEND, the operate value is used as the recommender.
        ResumeTypeEnum typeEnum = opRecord.getTypeEnum();
        String operate = opRecord.getOperate();
        // 从外部投递拿到数据
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.ACTIVE_DELIVER)){
            activeDeliverOR(opRecord.getResume(),opRecord.getChannelType(),opRecord.getPosition());
        }
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.RECOMMEND)){
            recommendOR(opRecord.getResume(),opRecord.getChannelType(),opRecord.getPosition(),operate);
        }
        if (typeEnum.getOpDefEnum().equals(OpDefEnum.HANDLER_SAVE)){
            handlerCreateOR(opRecord.getResume(),opRecord.getChannelType(),operate);
        }
    }


    /**
     * 返回的格式为：number + "-" + fullname
     *
     * @param dy 标准简历
     * @return String
     */
    public String getStdRsmTest(DynamicObject dy) {
        // For example, number 0001 and full name X give "0001-X", which is what the merge and
        // cancel-suspected texts show for each resume.
        return dy.getString("number") + "-" + dy.getString("fullname");
    }
}
