/*
 * Prepares and sends the resume-update invitation message, then records it on the candidate file.
 * initOpenMsgTempFormParams builds the parameters for opening the message template form from a
 * resume row and an update link. setDataModel marks the current form's object type as rsm and
 * fills its name and objId. submitAndSendEmail then reads objId back, re-reads the resume for the
 * template variables, and runs the template page's sendmessage operation. On success it adds an
 * invitation record to the candidate file. As in InviteUpdateService, the template sub-page is
 * reached through the page-cache entry temp_pageid.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 邀请投递/更新简历 helper
 *
 */
public class RsmInviteUpdateService {

    private static final Log logger = LogFactory.getLog(RsmInviteUpdateService.class);

    private RsmInviteUpdateService() {
    }

    /**
     * 设置值
     *
     */
    public static void setDataModel(IFormView view, DynamicObject rsmDy) {
        // objtype is always set to rsm. Name and objId are set only when a resume row is given, so
        // a null row leaves them unchanged.
        IDataModel model = view.getModel();
        //业务对象类型：简历
        model.setValue("objtype", "rsm");
        if (null != rsmDy) {
            String name = rsmDy.getString("fullname");
            model.setValue("fullname", name);
            model.setValue("objId", rsmDy.get("id"));
        }
    }

    /**
     * 1、通过消息模板发送消息；
     * 2、提示发送成功；
     * 3、候选人文件新增一条邀请更新简历操作记录
     *
     */
    public static void submitAndSendEmail(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        logger.info("RsmInviteUpdateHelper.submitAndSendEmail.begin");
        // The template sub-page is located through the page id stored in the page cache under
        // temp_pageid, so it must already be open.
        String tempPageId = view.getPageCache().get("temp_pageid");
        IFormView tempView = view.getView(tempPageId);
        OperateOption operateOption = buildOperateOption(view);
        // The template page runs sendmessage with the resume's name, formatted phone and email as
        // variables.
        OperationResult operationResult = tempView.invokeOperation("sendmessage", operateOption);
        // 回写参数
        view.sendFormAction(tempView);
        if (operationResult.isSuccess()) {
            // On success the confirmation message carries the caller's listener, and the form's
            // objId is then used to load the application resume.
            view.showMessage(SrRsmKDString.sendSuccess(), MessageTypes.Commit, confirmCallBackListener);
            Long objId = view.getModel().getDataEntity().getLong("objId");
            logger.info("RsmInviteUpdateHelper.submitAndSendEmail.objId:{}", objId);
            AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(objId);
            if (appResumeBo != null) {
                logger.info("RsmInviteUpdateHelper.submitAndSendEmail.appResumeBo is not null");
                long appFileId = appResumeBo.getRsm().getLong("appfile");
                // A zero appfile id on the resume skips the operation record.
                if (appFileId != 0) {
                    //3.候选人文件新增一条操作记录：邀请更新简历
                    logger.info("RsmInviteUpdateHelper.submitAndSendEmail.addInviteRsmUpdateOpRecord");
                    AppFileMService.addInviteRsmUpdateOpRecord(Collections.singletonList(appFileId));
                }
            }
        } else {
            // On failure the operation's message is shown as an error notification, and the result
            // is marked not to show its message itself, so the message appears once.
            view.showErrorNotification(operationResult.getMessage());
            operationResult.setShowMessage(false);
        }
        logger.info("RsmInviteUpdateHelper.submitAndSendEmail.end");
    }

    private static OperateOption buildOperateOption(IFormView view) {
        // The resume is queried by the form's objId and the first row is used, so a resume must
        // exist for that id.
        Long objId = view.getModel().getDataEntity().getLong("objId");
        String selectProp = "id,fullname,phone,email,appfile";
        DynamicObject[] rsmDyArr = RsmHelper.findRsmById(objId, selectProp);

        DynamicObject rsmDy = rsmDyArr[0];
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("fullname", rsmDy.getString("fullname"));
        // formatPhone drops any prefix up to the first hyphen, so this variable matches the phone
        // passed by initOpenMsgTempFormParams.
        operateOption.setVariableValue("phone", formatPhone(rsmDy.getString("phone")));
        operateOption.setVariableValue("email", rsmDy.getString("email"));
        return operateOption;
    }

    /**
     * 初始化发邮件界面的信息
     *
     * @param rsmDy 简历动态实体
     * @param linkUrl 简历链接
     * @return map
     */
    public static Map<String, Object> initOpenMsgTempFormParams(DynamicObject rsmDy, String linkUrl) {
        // The map is sized for zero entries and grows as the keys below are added.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(0);
        params.put("msgSceneType", CfgMsgScenes.RSM_UPDATE_RESUME.getBaseDataId());
        params.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String name = rsmDy.getString("fullname");
        params.put("candidatename", name);

        long appFileId = rsmDy.getLong("appfile");

        // Only position.adminorg is loaded from the candidate file. The company name comes from
        // the position's admin org, and the position name comes from the position itself.
        DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId, "position.adminorg");
        DynamicObject positionDy = appFileDy.getDynamicObject("position");

        String companyName = positionDy.getDynamicObject("adminorg").getString("name");
        params.put("companyname", companyName);

        // departmentname is always sent as an empty string.
        params.put("departmentname", "");
        //岗位名称
        String positionName = positionDy.getString("name");
        params.put("positionname", positionName);
        params.put("resumeurl", linkUrl);
        // 7天有效期
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // The shown validity ends 7 days from now, the same span used for the token cache lifetime
        // in InviteUpdateService.setTokenCache.
        Date validTime = HRDateTimeUtils.addDay(nowTime, 7L);
        String validTimeStr = HRDateTimeUtils.format(validTime);
        params.put("resumevalidtime", validTimeStr);
        RequestContext requestContext = RequestContext.get();
        String operatorName = requestContext.getUserName();
        params.put("operatorname", operatorName);

        // The operator's email comes from the current user's profile, and the current user id is
        // also sent under yunzhijia.
        Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(requestContext.getCurrUserId());
        String email = (String) userInfoMap.get("email");
        params.put("operatoremail", email);

        String phone = rsmDy.getString("phone");
        params.put("phone", formatPhone(phone));
        params.put("email", rsmDy.getString("email"));
        params.put("yunzhijia", requestContext.getCurrUserId());

        // 发送渠道变更动作标识
        params.put("channelchangeaction", "channelchange");
        // resumeurlname labels the link with the localized update-resume text.
        params.put("resumeurlname", SrRsmKDString.updateRsm());
        return params;
    }

    private static String formatPhone(String phone) {
        //手机号带区号（以-分隔）时，取-之后的部分
        if (HRStringUtils.isNotEmpty(phone)) {
            // Only the text after the first hyphen is kept, e.g. "86-12345678" becomes "12345678".
            // A value without a hyphen, or an empty or null value, is returned unchanged.
            int index = phone.indexOf('-');
            if (index >= 0) {
                phone = phone.substring(index + 1);
            }
        }
        return phone;
    }
}
