/*
 * Decides which page to embed in the panelmaincontent container when a resume-update link is
 * opened. validToken reads the token from the custom parameter id and looks up the entry that
 * InviteUpdateService.setTokenCache stored under getTokenCacheKey. It passes that entry's fields,
 * plus id and positionid, to the chosen form. A live entry opens the update form, in view status
 * once updatestatus is 1. An expired entry, a missing entry or a missing token opens the
 * link-invalid form.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 简历更新
 *
 */
public class RsmUpdateMainService {

    private static final Log LOG = LogFactory.getLog(RsmUpdateMainService.class);

    private RsmUpdateMainService() {
    }

    /**
     * 验证token：根据参数判断：
     * 有效-简历更新
     * 超时-链接失效
     * 已更新-只能查看简历
     * 根据数据加载，简历更新或链接失效等页面
     */
    public static void validToken(IFormView view) {
        LOG.info("RsmUpdateMainHelper.afterBindData.validToken");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // 1、获取参数token
        String token = (String) formShowParameter.getCustomParam("id");
        // The update form and ADDNEW status are defaults, kept only while the token resolves to a
        // live entry.
        String formId = "tstpm_srrsmupdate";
        Map<String, Object> paramMap = null;
        OperationStatus operationStatus = OperationStatus.ADDNEW;
        if (HRStringUtils.isNotEmpty(token)) {
            //2、根据token到缓存中查询，
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            String key = InviteUpdateService.getTokenCacheKey(token);
            // The key must match the one InviteUpdateService built when the link was created.
            String cacheStr = cache.get(key);
            LOG.info("RsmUpdateMainHelper.afterBindData.cacheStr{}", cacheStr);
            if (HRStringUtils.isNotEmpty(cacheStr)) {
                //有，进行下一步判断，
                // a)判断超时，
                // b)判断已更新，
                JSONObject cacheJson = JSON.parseObject(cacheStr);
                String updateStatus = cacheJson.getString("updatestatus");
                // updatestatus was stored as the number 0 when the link was created; its string
                // form "1" switches the page to view status.
                if (updateStatus.equals("1")) {
                    LOG.info("RsmUpdateMainHelper.afterBindData.updateStatus=1");
                    //表示已更新
                    operationStatus = OperationStatus.VIEW;
                }
                long validTime = RsmUpdateService.getUrlValidTime(cacheJson);
                LOG.info("RsmUpdateMainHelper.afterBindData.validTime{}", validTime);
                // 有效时间验证
                if (validTime <= 0) {
                    // A non-positive remaining time from RsmUpdateService.getUrlValidTime switches
                    // to the link-invalid page and deletes both the token entry and the object
                    // entry, so later visits find no entry.
                    formId = "tstpm_srlinkinvalid";
                    //删除缓存
                    cache.remove(key);
                    cache.remove(InviteUpdateService.getObjCacheKey(token));
                }
                // The cache fields, including objId and objtype, become the child form's
                // parameters, with the token re-added as id and positionid copied over. This
                // happens even for an expired link.
                paramMap = cacheJson.getInnerMap();
                paramMap.put("id", token);
                String positionId = (String) formShowParameter.getCustomParam("positionid");
                paramMap.put("positionid", positionId);

                // 文案调整，如果是为邀请投递则调整描述
                changeTitleDesc(cacheJson, view);
            } else {
                //缓存不存在，链接无效
                formId = "tstpm_srlinkinvalid";
            }
        } else {
            //链接失效
            formId = "tstpm_srlinkinvalid";
        }
        // paramMap stays null when the token is missing or has no entry, so the link-invalid form
        // opens without parameters.
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter(formId, "panelmaincontent", ShowType.InContainer, paramMap);
        showParameter.setStatus(operationStatus);
        view.showForm(showParameter);
    }

    private static void changeTitleDesc(JSONObject cacheJson, IFormView view) {
        String objType = cacheJson.getString("objtype");
        // Only an objtype of stdrsmdeliver replaces the labelap text with the invite-to-deliver
        // description; other types keep the default title.
        if ("stdrsmdeliver".equals(objType)) {
            Label label = view.getControl("labelap");
            label.setText(SrRsmKDString.inviteDeliverDesc());
        }
    }
}
