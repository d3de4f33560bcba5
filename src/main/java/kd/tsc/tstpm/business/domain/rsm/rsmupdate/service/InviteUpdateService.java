/*
 * Validates a candidate's phone and email for the chosen message channels, builds a guest link
 * that carries an encrypted token, and stores that token's state in the distributed cache.
 * getRsmUpdateLink creates the token and calls setTokenCache. setTokenCache writes a JSON entry
 * under getTokenCacheKey(token) that lives for getValidityTime(7) seconds, and
 * RsmUpdateMainService later reads that entry through the same key. beforeSubmitDoOpCheck and
 * beforeCloseDoOpCheck both find the message template sub-page through the page-cache entry
 * temp_pageid, so that entry must be set before either is called. The check methods return null
 * when input passes; otherwise they return a localized message, which beforeSubmitDoOpCheck
 * formats with the candidate name.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 邀请投递/更新简历 helper
 *
 */
public class InviteUpdateService {

    private static final Log logger = LogFactory.getLog(InviteUpdateService.class);

    private InviteUpdateService() {
    }

    /**
     * 手机、邮箱都错误时返回手机邮箱错误提示；
     * 仅手机错误时返回手机错误提示；
     * 仅邮箱错误时返回邮箱错误提示。
     *
     * @param phone 手机号码
     * @param email 邮箱
     * @return 错误提示，校验通过返回null
     */
    public static String checkEmailPhone(String phone, String email) {
        // Null means both values passed. An empty phone or email counts as invalid without
        // reaching the validator, because isNotEmpty short-circuits the check.
        String errorMsg = null;
        boolean checkPhone = HRStringUtils.isNotEmpty(phone) && ResumeAnalysisHelper.checkPhone(phone);
        boolean checkEmail = HRStringUtils.isNotEmpty(email) && ResumeAnalysisHelper.checkEmail(email);
        // The combined message is chosen only when neither value passes. For example, a valid
        // email with an empty phone skips it and falls to the phone-only message below.
        boolean checkPhoneEmail = checkPhone || checkEmail;
        if (!checkPhoneEmail) {
            logger.info("RsmInviteUpdateHelper.setAndCheckEmailPhone.checkResult=[errorPhone.errorEmail]");
            errorMsg = RsmAnalysisKDString.errorCPhoneEmail();
        } else if (!checkPhone) {
            logger.info("RsmInviteUpdateHelper.setAndCheckEmailPhone.checkResult=[errorPhone.successEmail]");
            errorMsg = RsmAnalysisKDString.errorCPhone();
        } else if (!checkEmail) {
            logger.info("RsmInviteUpdateHelper.setAndCheckEmailPhone.checkResult=[successPhone.errorEmail]");
            errorMsg = RsmAnalysisKDString.errorCEmail();
        }
        return errorMsg;
    }

    /**
     * 邮箱错误时返回邮箱错误提示
     *
     */
    public static String checkEmail(String email) {
        // Empty or null input fails without calling the validator, so it yields the email message
        // rather than null.
        boolean checkEmail = HRStringUtils.isNotEmpty(email) && ResumeAnalysisHelper.checkEmail(email);
        if (!checkEmail) {
            return RsmAnalysisKDString.errorCEmail();
        }
        return null;
    }

    /**
     * 手机错误时返回手机错误提示
     *
     */
    public static String checkPhone(String phone){
        // Empty or null input fails without calling the validator, so it yields the phone message
        // rather than null.
        boolean checkPhone = HRStringUtils.isNotEmpty(phone) && ResumeAnalysisHelper.checkPhone(phone);
        if (!checkPhone) {
            return RsmAnalysisKDString.errorCPhone();
        }
        return null;
    }

    /**
     * 生成简历更新地址+存入缓存
     * @param objId 简历id或投递id
     * @param objType 简历或投递
     * @param formId 简历更新或投递模板
     * @param params 缓存参数 bizkey
     */
    public static String getRsmUpdateLink(long objId, String objType, String formId, Map<String, Object> params) {
        //生成token，加入timestamp
        String base64Str = SerializationUtils.serializeToBase64(objId + "" + System.currentTimeMillis());
        // The serialized text joins the id and the current millisecond time, e.g. id 1001 at time
        // 5000 gives "10015000", so two links for the same id normally differ. The encrypted
        // result is what both the cache key and the URL carry.
        String token = EncryptionDecryptUtil.getEncryptStr(base64Str);
        // return online page url
        setTokenCache(objId, objType, token, params);
        String accountId = RequestContext.get().getAccountId();
        // The token is cached before the URL is built and travels as the id parameter, which
        // RsmUpdateMainService.validToken reads back to find the cache entry. The page opens as
        // user guest under the current account and the given formId.
        String url = String.format("%s?userId=%s&accountId=%s&appNumber=tsc&formId=%s&id=%s", RequestContext.get().getClientFullContextPath(), "guest", accountId, formId, token);
        logger.info("InviteUpdateService.submitAndSendEmail,formId={}", formId);
        return url;
    }

    /**
     * 缓存消息+缓存biz对象
     *
     * @param objId   简历id
     * @param objType 业务对象类型
     * @param token   token
     * @param params  额外缓存参数
     */
    public static void setTokenCache(long objId, String objType, String token, Map<String, Object> params) {
        //存入缓存，有效期7天
        JSONObject cacheObj = new JSONObject();
        // sendtime is stored as epoch milliseconds and updatestatus starts at 0.
        // RsmUpdateMainService treats the string "1" as already updated and switches to view
        // status.
        cacheObj.put("sendtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()).getTime());
        cacheObj.put("updatestatus", 0);
        cacheObj.put("objId", objId);
        cacheObj.put("objtype", objType);
        // params must not be null, since isEmpty is called on it. Its entries are merged after the
        // fixed keys, so a param named objId, objtype or updatestatus replaces the value set
        // above.
        if (!params.isEmpty()) {
            cacheObj.putAll(params);
        }
        logger.info("RsmInviteUpdateHelper.submitAndSendEmail.setTokenCache,cacheObj={}", cacheObj);
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The entry is stored as a JSON string under token_cache_ plus the token, with a lifetime
        // of 604800 seconds (7 days).
        cache.put(getTokenCacheKey(token), cacheObj.toJSONString(), getValidityTime(7));
    }

    /**
     * 消息缓存key
     *
     * @param token 唯一参数(也可根据需要换成其他参数)
     * @return 缓存key
     */
    public static String getTokenCacheKey(String token) {
        // RsmUpdateMainService.validToken reads and removes entries through this same method, so
        // both sides build an identical key.
        return "token_cache_" + token;
    }

    /**
     * 业务对象缓存key
     *
     * @param token 唯一参数(也可根据需要换成其他参数)
     * @return 缓存key
     */
    public static String getObjCacheKey(String token) {
        // validToken removes the entry under this key together with the token entry when a link
        // has expired.
        return "bizobj_cache_" + token;
    }

    /**
     * @param days 天数
     * @return 有效期秒数
     */
    public static int getValidityTime(int days) {
        // Converts days to seconds, e.g. 7 * 86400 = 604800. The int result stays in range up to
        // 24855 days and overflows above that.
        return days * 24 * 60 * 60;
    }

    /**
     * 提交前校验简历、候选人文件状态及发送渠道对应的手机/邮箱。
     *
     * @return true|校验通过，false|校验失败
     */
    public static boolean beforeSubmitDoOpCheck(IFormView view) {
        //简历基本信息
        Long objId = view.getModel().getDataEntity().getLong("objId");
        // RsmInviteUpdateService.buildOperateOption reads the same column list again by objId when
        // the message is sent.
        String selectProp = "id,fullname,phone,email,appfile";
        DynamicObject[] rsmDyArr = RsmHelper.findRsmById(objId, selectProp);
        // A missing resume stops submission with a tip and returns false before any other check
        // runs.
        if (rsmDyArr == null || rsmDyArr.length == 0) {
            view.showTipNotification(SrRsmKDString.candidateNotExist());
            return false;
        }
        DynamicObject rsmDy = rsmDyArr[0];
        // 候选人文件状态为B时，提示数据已变更
        long appFileId = rsmDy.getLong("appfile");
        DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId, "filestatus");
        // A candidate file in status B blocks submission with a data-changed tip; any other status
        // lets the checks continue.
        if ("B".equals(appFileDy.getString("filestatus"))) {
            view.showTipNotification(SrRsmKDString.dataIsChange());
            return false;
        }

        String name = rsmDy.getString("fullname");
        // The form's fullname field is refreshed from the stored resume before validation, so the
        // form shows the current name even if a later check fails.
        view.getModel().setValue("fullname", name);
        String phone = rsmDy.getString("phone");
        String email = rsmDy.getString("email");

        //根据发送渠道校验手机/邮箱
        String msgTmpPageId = view.getPageCache().get("temp_pageid");
        // The message template sub-page is found through the page id cached under temp_pageid. Its
        // msgchannellist field holds the selected channel ids as one comma-separated string.
        IFormView msgTmpView = view.getView(msgTmpPageId);
        String msgChannel = msgTmpView.getModel().getDataEntity().getString("msgchannellist");
        // With no channel selected, neither phone nor email is checked and submission passes.
        if (HRStringUtils.isNotEmpty(msgChannel)) {
            List<String> msgChannelList = Lists.newArrayList(msgChannel.split(","));
            // 两个渠道都选时同时校验手机和邮箱
            String errorMsg = "";
            // Selecting both channel ids requires both values. With only one selected, only the
            // matching value is checked. Channel ids other than these two leave errorMsg empty, so
            // the check passes.
            if (msgChannelList.contains("475773782250774528") && msgChannelList.contains("475773159430184960")) {
                errorMsg = checkEmailPhone(phone, email);
            } else if (msgChannelList.contains("475773782250774528")) {
                //邮箱渠道
                errorMsg = checkEmail(email);
            } else if (msgChannelList.contains("475773159430184960")) {
                //手机渠道
                errorMsg = checkPhone(phone);
            }
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                // The message text is used as a format pattern with the candidate name as its
                // argument. Locale.ROOT keeps the formatting independent of the user's locale.
                view.showTipNotification(String.format(Locale.ROOT, errorMsg, name));
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭之前，检查消息模板是否有数据修改过，如果有，弹出数据变更提示
     *
     * @param view                   父视图
     * @param confirmCallBackListener 确认回调
     * @return true|数据未变化，继续，false|数据有变，弹窗提示
     */
    public static boolean beforeCloseDoOpCheck(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        // Reaches the same temp_pageid sub-page as the submit check.
        String msgTmpPageId = view.getPageCache().get("temp_pageid");
        IFormView msgTmpView = view.getView(msgTmpPageId);
        IDataModel msgTmpModel = msgTmpView.getModel();
        //如果变更过，弹出数据变更提示
        boolean isChange = msgTmpModel.getDataChanged();
        // When the template model reports changes, RsmHelper.showDataChangeForm shows its change
        // description with the caller's listener. Returning false tells the caller to stop closing
        // for now.
        if (isChange) {
            String detailMsg = msgTmpModel.getChangeDesc();
            RsmHelper.showDataChangeForm(detailMsg, view, null, confirmCallBackListener);
            return false;
        }
        return true;
    }
}
