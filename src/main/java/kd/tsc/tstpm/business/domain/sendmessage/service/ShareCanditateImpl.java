/*
 * Builds and sends the "share candidate" message from the talent pool. It fills template variables
 * for the selected standard resumes, then, for each chosen recipient, sets channel parameters on
 * the message-integration view and invokes its sendmessage operation. setParam and
 * setMsgCustomParam compute the same candidate data: one writes it into the scene's paramMap, the
 * other into the integration view's FormShowParameter, which updateVariable refreshes and send
 * relies on. Each candidate row gets an encrypted token that is cached for seven days and embedded
 * in its view link. When at least one send succeeds, operation-log messages and share records are
 * produced through ShareOpRecordHelper and ShareRecordHelper.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.portal.util.DateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tstpm.common.utils.TalentPoolDeseUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 人才库分享候选人
 *
 */
public class ShareCanditateImpl extends MessagePushScene {

    private static final long serialVersionUID = 1094018608866695493L;

    /**
     * Seeds paramMap with the scene and receiver-type ids, the current user as operator and
     * sharer, and localized placeholder strings for receiver name and share message; the sharerID
     * and operatorname values later feed the share and operation records.
     */
    public ShareCanditateImpl() {
        this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_SHARE_CANDIDATE.getBaseDataId());
        this.paramMap.put("msgReceiverType", CfgMsgRecvType.TALENT_POOL_RECEIVER.getBaseDataId()); // 接收人类型: 人才库接收人
        this.paramMap.put("operatorname", RequestContext.get().getUserName()); // 默认为当前用户
        this.paramMap.put("sharerID", RequestContext.get().getCurrUserId()); // 默认为当前用户
        this.paramMap.put("receivername", ResManager.loadKDString("{分享收件人姓名}", "ShareCanditateImpl_0", "tsc-tstpm-business", new Object[0]));
        this.paramMap.put("sharemark", ResManager.loadKDString("{分享留言}", "ShareCanditateImpl_1", "tsc-tstpm-business", new Object[0]));
    }

    @Override
    public boolean send(IFormView sendMessageView) {
        // Becomes true as soon as any one recipient's send succeeds, so a partly failed batch
        // still reports success and still writes the records.
        boolean sendSuccess = false;
        // 消息集成页面及其参数
        IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        FormShowParameter parameter = msgIntegrateView.getFormShowParameter();

        // 收件人数据
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tstpm_recipients"));
        // Keyed by person id, so a person picked twice in the multi-select is messaged only once;
        // the HashMap's iteration order is not the selection order.
        Map<Long, DynamicObject> handlerPeoples = new HashMap<>();
        DynamicObjectCollection collection = (DynamicObjectCollection) recipientView.getModel().getValue("mulbasedatafield");
        for (DynamicObject dynamicObject : collection) {
            long id = dynamicObject.getLong("fbasedataid_id");
            handlerPeoples.put(id, dynamicObject.getDynamicObject("fbasedataid"));
        }
        String textareafield = (String) recipientView.getModel().getValue("textareafield");
        // Recomputes the candidate variables from the recipient view's cache before sending, so
        // the integration parameter holds the current selection.
        setMsgCustomParam(recipientView, parameter);
        List<DynamicObject> shareRecordDys = Lists.newArrayListWithExpectedSize(16);
        List<DynamicObject> receiverDys = Lists.newArrayListWithExpectedSize(16);
        parameter.setCustomParam("boType", "tstpm_stdrsm");
        // 生成收件人相关数据
        for (Map.Entry<Long, DynamicObject> handlerPeople : handlerPeoples.entrySet()) {
            // Channel values are reset for every recipient; without this, a previous recipient's
            // email, phone or Yunzhijia id would stay in the shared parameter and be reused for a
            // person who lacks that channel.
            parameter.setCustomParam("email", "");
            parameter.setCustomParam("phone", "");
            parameter.setCustomParam("yunzhijia", 0L);
            parameter.setCustomParam("sharemark", textareafield);

            DynamicObject people = handlerPeople.getValue(); // 收件人人员

            // addressee参数用来设置收件人
            receiverDys.add(people);
            String email = people.getString("email");
            parameter.setCustomParam("addressee", people);

            // The raw address goes into 'email' only inside genHandlerPeopleData; this variable
            // carries the value returned by replaceEmailX for the template.
            String receiverEmail = TalentPoolDeseUtil.replaceEmailX(email);
            parameter.setCustomParam("receiveremail", receiverEmail);

            boolean optFlag = genHandlerPeopleData(people, parameter, msgIntegrateView); // 设置收件人各渠道参数

            // 有可用渠道时调用发送消息操作
            if (optFlag) {
                // Invoked once per recipient, so each call reads the 'addressee' and channel
                // values set just above.
                OperationResult operationResult = msgIntegrateView.invokeOperation("sendmessage");
                if (operationResult.isSuccess()) {
                    sendSuccess = true;
                    List<Object> msgIds = operationResult.getSuccessPkIds();
                    // Built from the parameter as it stands for this recipient, so each batch of
                    // records carries this addressee and the message ids of this send only.
                    shareRecordDys.addAll(ShareRecordHelper.getInstance().getShareRecordDy(parameter.getCustomParams(), msgIds, "标准简历"));
                }
            }
        }
        // Set after the loop because buildOpModel reads the full receiver list from this key.
        parameter.setCustomParam("receiver", receiverDys);
        if (sendSuccess) {
            // 保存操作记录
            List<OprecordMessageModel> modelList = ShareOpRecordHelper.getInstance().buildOpModel(parameter);
            ShareOpRecordHelper.getInstance().sendShareOpRecord(modelList);
            ShareRecordHelper.getInstance().saveShareRecord(shareRecordDys);
        }
        return sendSuccess;
    }

    /**
     * Called when the recipient view changes: it recomputes the candidate variables into the
     * integration view's parameter, then caches that parameter so the integration page sees the
     * new values.
     */
    @Override
    public void updateVariable(IFormView recipientsView) {
        IFormView sendMessageView = recipientsView.getParentView();
        IFormView msgintegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        FormShowParameter parameter = msgintegrateView.getFormShowParameter();
        setMsgCustomParam(recipientsView, parameter);
        msgintegrateView.cacheFormShowParameter();
    }

    /**
     * Sets the receiver name, then enables each channel only when the person has a non-empty value
     * for it and that channel is turned on in the integration view. Returns true if at least one
     * channel qualified; for example, a person with an email but no phone, when only SMS is
     * enabled, yields false and is skipped.
     */
    private boolean genHandlerPeopleData(DynamicObject people, FormShowParameter parameter, IFormView msgIntegrateView) {
        boolean optFlag = false;
        // 收件人姓名
        genHandlerPeopleName(people, parameter);
        // 邮件
        String email = people.getString("email");
        if (HRStringUtils.isNotEmpty(email) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.EMAIL)) {
            parameter.setCustomParam("email", email);
            optFlag = true;
        }
        // 短信
        String phone = people.getString("phone");
        if (HRStringUtils.isNotEmpty(phone) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.SMS)) {
            parameter.setCustomParam("phone", phone);
            optFlag = true;
        }
        // 云之家
        String yunZhiJia = people.getString("id");
        // The Yunzhijia channel is addressed by the person's id, not by a contact field.
        if (HRStringUtils.isNotEmpty(yunZhiJia) && CfgMessageService.isSendChannelMsg(msgIntegrateView, CfmMsgChannel.YUNZHIJIA)) {
            parameter.setCustomParam("yunzhijia", yunZhiJia);
            optFlag = true;
        }

        return optFlag;
    }


    private void genHandlerPeopleName(DynamicObject people, FormShowParameter parameter) {
        parameter.setCustomParam("receivername", people.getString("name"));
    }

    /**
     * Fills the scene's paramMap with template variables for the candidates cached under
     * 'recipients' on the send view: candidate ids and count, today's date, a login link, the
     * sharer's main-org name, the candidate rows as a JSON string and a share expiry seven days
     * ahead. Each call also caches a new token per candidate through setCandidateMap.
     */
    @Override
    public Map<String, Object> setParam(IFormView sendMessageView) {

        List<Recipient> recipientList = JSON.parseArray(sendMessageView.getPageCache().get("recipients"), Recipient.class);

        List<Long> ids = Lists.newArrayListWithExpectedSize(16);

        // Recipient entries here are the shared candidates, identified by standard resume id, not
        // the people receiving the message.
        for (Recipient recipient : recipientList) {
            long id = recipient.getId();
            ids.add(id);
        }
        paramMap.put("canditatesIds", ids);
        // 根据标准简历id查询渠道
        DynamicObject[] resumeDynObj = TalentListDaoHelper.getInstance().getStdRsm(ids);
        Map<Long, String> channelByStdRsmId = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynObj : resumeDynObj) {
            // Rows without a resume id or channel name are dropped, so such candidates show '-'
            // later; when several rows share a resume id, the last one put wins.
            if (dynObj.get("stdrsm") != null && dynObj.get("delivery.recruchnlnm.name") != null) {
                channelByStdRsmId.put(dynObj.getLong("stdrsm"), dynObj.get("delivery.recruchnlnm.name").toString());
            }
        }
        // 根据标准简历id查询候选人申请职位数量
        DynamicObjectCollection stdAppFile = TalentListDaoHelper.getInstance().getStdAppFile(ids);

        paramMap.put("candidatenum", recipientList.size());
        paramMap.put("initiatetime", DateUtils.getDate("yyyy-MM-dd"));
        // The base URL comes from the domain.contextUrl system property.
        paramMap.put("loginurl", System.getProperty("domain.contextUrl") + "/index.html?formId=pc_main_console");
        paramMap.put("loginurlname", ResManager.loadKDString("前往查看", "ShareCanditateImpl_7", "tsc-tstpm-business", new Object[0]));
        paramMap.put("operatordept", getUserMainOrgName(TSCRequestContext.getUserId()));

        // 传递候选数据
        DynamicObject[] stdRsm = StandardResumeDataHelper.queryStdRsmByIds(ids);
        paramMap.put("candidate", stdRsm);
        List<Map<String, Object>> dataList = new ArrayList<>(recipientList.size());
        // Rows are numbered from 1 and pair the i-th queried resume with the i-th list position,
        // so the resume array must hold at least as many entries as recipientList.
        for (int i = 0; i < recipientList.size(); i++) {
            DynamicObject candidate = stdRsm[i];
            Map<String, Object> tableDataMap = setCandidateMap(candidate, channelByStdRsmId, stdAppFile, i + 1);
            dataList.add(tableDataMap);
        }
        String tableDataStr = JSON.toJSONString(dataList);
        paramMap.put("candidatelist", tableDataStr);
        // 设置分享有效时间
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // Expiry is now plus 7 days; for example, a share made Monday at 10:00 reads the next
        // Monday at 10:00, matching the seven-day cache lifetime of each candidate token.
        Date validTime = HRDateTimeUtils.addDay(nowTime, 7L);
        String validTimeStr = HRDateTimeUtils.format(validTime);
        paramMap.put("sharevalidtime", validTimeStr);
        return paramMap;
    }

    /**
     * Writes the same candidate data as setParam, but as custom parameters of the integration view
     * and without loginurlname or share expiry. Both send and updateVariable call it, and
     * buildOpModel later reads 'candidate' from here.
     */
    private void setMsgCustomParam(IFormView recipientView, FormShowParameter parameter) {

        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);

        List<Long> ids = Lists.newArrayListWithExpectedSize(16);

        for (Recipient recipient : recipientList) {
            long id = recipient.getId();
            ids.add(id);
        }
        parameter.setCustomParam("canditatesIds", ids);
        // 根据标准简历id查询渠道
        DynamicObject[] resumeDynObj = TalentListDaoHelper.getInstance().getStdRsm(ids);
        Map<Long, String> channelByStdRsmId = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynObj : resumeDynObj) {
            if (dynObj.get("stdrsm") != null && dynObj.get("delivery.recruchnlnm.name") != null) {
                channelByStdRsmId.put(dynObj.getLong("stdrsm"), dynObj.get("delivery.recruchnlnm.name").toString());
            }
        }
        // 根据标准简历id查询候选人申请职位数量
        DynamicObjectCollection stdAppFile = TalentListDaoHelper.getInstance().getStdAppFile(ids);

        parameter.setCustomParam("candidatenum", recipientList.size());
        parameter.setCustomParam("initiatetime", DateUtils.getDate("yyyy-MM-dd"));
        parameter.setCustomParam("loginurl", System.getProperty("domain.contextUrl") + "/index.html?formId=pc_main_console");
        parameter.setCustomParam("operatordept", getUserMainOrgName(TSCRequestContext.getUserId()));

        // 传递候选数据
        DynamicObject[] stdRsm = StandardResumeDataHelper.queryStdRsmByIds(ids);
        parameter.setCustomParam("candidate", stdRsm);
        List<Map<String, Object>> dataList = new ArrayList<>(recipientList.size());
        for (int i = 0; i < recipientList.size(); i++) {
            DynamicObject candidate = stdRsm[i];
            Map<String, Object> tableDataMap = setCandidateMap(candidate, channelByStdRsmId, stdAppFile, i + 1);
            dataList.add(tableDataMap);
        }
        String tableDataStr = JSON.toJSONString(dataList);
        parameter.setCustomParam("candidatelist", tableDataStr);

    }

    /**
     * Builds one table row for a candidate: index, name cut to four characters plus '...', number
     * of applications, recruiting channel, localized gender, work-years text and a view link.
     * Fields without data show '-'.
     */
    private Map<String, Object> setCandidateMap(DynamicObject candidate, Map<Long, String> channelByStdRsmId, DynamicObjectCollection stdAppFile, Integer index) {
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("candidate_index", index);
        // 候选人姓名 若超过4个字则截取前4个字
        Object userName = candidate.get("fullname");
        // For example, a six-character name becomes its first four characters followed by '...'; a
        // name of four or fewer characters, or null, is kept as is.
        userName = userName != null && userName.toString().length() > 4 ? userName.toString().substring(0, 4) + "..." : userName;
        dataMap.put("candidate_name", userName);
        // 申请职位数量
        int positionNum = 0;
        // Counts application rows whose stdrsm equals this resume id, scanning the whole
        // collection once per candidate.
        for (DynamicObject std : stdAppFile) {
            if (Objects.equals(candidate.get("id"), std.get("stdrsm"))) {
                positionNum++;
            }
        }
        dataMap.put("position_num", positionNum);
        // 渠道来源
        String channel = channelByStdRsmId.get(candidate.getLong("id"));
        if (channel == null) {
            dataMap.put("recruit_channel", "-");
        } else {
            dataMap.put("recruit_channel", channel);
        }
        // 性别
        String sexType = Optional.ofNullable(SexType.getSexType(candidate.getString("gender")))
                .map(gender -> ResManager.loadKDString(gender.sexName, gender.tag, "tsc-tstpm-business", new Object[0]))
                .orElse(null);
        // Empty or unrecognised gender codes give null from getSexType and show as '-'.
        String sex = sexType == null ? "-" : sexType;
        dataMap.put("candidate_sex", sex);
        // 工作年限
        Integer workingMonth = (Integer) candidate.get("workingyears");
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
        // Relies on getWorkYearShow returning a non-null string, empty when there is nothing to
        // show.
        if (workYearShow.isEmpty()) {
            dataMap.put("candidate_workYear", "-");
        } else {
            dataMap.put("candidate_workYear", workYearShow);
        }
        // 操作按钮名称
        String optName = ResManager.loadKDString("查看", "ShareCanditateImpl_3", "tsc-tstpm-business", new Object[0]);

        // 操作跳转地址
        long stdRsmId = candidate.getLong("id");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // The token encodes the resume's mid value, not its id.
        long mid = stdRsmDy.getLong("mid");

        String base64Str = SerializationUtils.serializeToBase64(mid);
        // The mid is serialized to Base64 and then encrypted; the resulting token is both the
        // cache-key suffix and the id in the link.
        String token = EncryptionDecryptUtil.getEncryptStr(base64Str);
        JSONObject cacheObj = new JSONObject();
        cacheObj.put("initiatetime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()).getTime());
        cacheObj.put("id", mid);
        cacheObj.put("name",userName);

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Cached for 7*24*60*60 = 604800 seconds, i.e. seven days, holding the share time in
        // milliseconds, the mid and the shortened name; each call creates a new cache entry.
        cache.put("sharecanditate_"+token, cacheObj.toJSONString(), 7*24*60*60);

        // Stored as 'button text,URL', with the two parts joined by a comma.
        dataMap.put("candidate_operation", optName + "," + System.getProperty("domain.contextUrl") + "/index.html?formId=tstpm_simplestdrsm_detail&id=" + token);
        dataMap.put("id", token);
        return dataMap;
    }


    /**
     * Returns an empty string when the main organisation record cannot be loaded.
     */
    private String getUserMainOrgName(Long userId) {
        long userMainOrgId = UserServiceHelper.getUserMainOrgId(userId);
        DynamicObject userMainOrg = BusinessDataServiceHelper.loadSingle(userMainOrgId, "bos_org", "name");
        return userMainOrg == null ? "" : userMainOrg.getString("name");
    }

    /**
     * Maps the stored gender codes '0', '1' and '2' to resource keys and default labels used with
     * ResManager.loadKDString.
     */
    protected enum SexType {
        MAN("0", "ResumeUtil_0", "男"),
        WOMEN("1", "ResumeUtil_1", "女"),
        OTHER("2", "ResumeUtil_2", "未知"),
        ;

        private final String code;
        private final String tag;
        private final String sexName;

        SexType(String code, String tag, String name) {
            this.code = code;
            this.tag = tag;
            this.sexName = name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matches on code in declaration order; returns null for a null or empty code, or one that
         * matches no constant.
         */
        public static SexType getSexType(String code) {
            if (StringUtils.isEmpty(code)) {
                return null;
            }
            for (SexType sexType : SexType.values()) {
                if (sexType.code.equals(code)) {
                    return sexType;
                }
            }
            return null;
        }
    }

}
