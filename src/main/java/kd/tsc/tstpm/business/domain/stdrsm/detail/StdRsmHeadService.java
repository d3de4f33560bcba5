/*
 * Drives the header of a standard resume detail page for the record named by the "id" custom
 * parameter. getHideItemList combines a fixed list of hidden items with four inputs: the
 * similar-resume query, the isSimpleStdRsm flag, the attention state and a blacklist data status.
 * initData fills the header through CandidateDetailPageHelper, shows a completeness percentage
 * computed from the record's source version, and adds channel and apply time from the latest
 * delivery. click opens the edit, suspected-duplicate or blacklist-detail form for the same id,
 * and savePhoto stores a new photo URL through the "customsave" operation.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.ResumeIntegrityService;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;
import kd.tsc.tstpm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeAttentionEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历头部
 */
public class StdRsmHeadService extends AbstractHeaderService implements Serializable {

    private static final long serialVersionUID = 1485513698899138090L;

    @Override
    public List<String> getHideItemList(IFormView view) {
        setPhotoHide(view, false);
        // The checks below only append to these fixed items. No step removes one, so they stay
        // hidden in every case.
        List<String> hideItemList = Lists.newArrayList("flexpanelap14", "flexpanelap71", "flexpanelap711", "flexpanelap72",
                "flexpanelap11", "flexpanelap12", "flexpanelap13",
                "labelap3","applyposition","flexpanelap9",
                "flexpanelap7111");
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        // The id is parsed from its text, so it may be a Long or a numeric string. Other text
        // throws NumberFormatException.
        Long stdRsmId = stdRsmIdObj == null ? null :  Long.parseLong(stdRsmIdObj.toString());

        // 查询此人有没相似的人才
        List<Long> similars = SimilarServiceHelper.querySimilarList(stdRsmId);

        // Simple mode means the parameter is present at all. Its value is never inspected, so
        // "false" still counts.
        String isSimpleStdRsm = Optional.ofNullable(view.getFormShowParameter().getCustomParam("isSimpleStdRsm")).map(Object::toString).orElse(null);

        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        // The record is looked up by id to read its data status, which is compared with the
        // blacklist status twice below.
        String dataStatus = stdRsmDy.getString("datastatus");

        // The panel is made visible first. It is hidden afterwards only through the returned list.
        view.setVisible(Boolean.TRUE, new String[]{"flexpanelap7"});

        // The panel is kept only with at least one similar resume and no simple-mode flag. In that
        // case setStdRsmInfo in the base class fills it. For example, one similar id plus the flag
        // still hides it.
        if (similars == null || similars.size() == 0 || null != isSimpleStdRsm) {
            hideItemList.add("flexpanelap7");
        } else {
            // 设置标准简历信息
            super.setStdRsmInfo(view, stdRsmId);
        }

        // 关注资源类型
        String resumeType = ResumeAttentionEnum.getNumberByName("tstpm_candidate_detail");
        // 获取该简历对应的资源是否被关注
        boolean isAttention = ResumeAttentionHelper.isAttention(stdRsmId, resumeType);
        // The panel's "vi" metadata is true only for a followed resume outside simple mode. Any
        // other combination gives false.
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(1);
        ctrl.put("vi", isAttention && null == isSimpleStdRsm);
        view.updateControlMetadata("flexpanelap73", ctrl);

        // The item is added again unless simple mode and a blacklisted status hold together.
        if (!(null != isSimpleStdRsm && StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus))) {
            hideItemList.add("flexpanelap71");
        }


        // In either case, blacklisted or simple mode, the photo's tips are hidden and its control
        // disabled so no new photo can be chosen, and two more items join the hide list.
        if (StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus) || null != isSimpleStdRsm) {
            Image photo = view.getControl("photo");
            photo.hideTips();
            view.setEnable(Boolean.FALSE, new String[]{"photo"});
            hideItemList.add("flexpanelap10");
            hideItemList.add("labelap6");
        }
        return hideItemList;
    }

    @Override
    public List<String> getClickListeners() {
        // Only vectorap5, labelap, vectorap, vectorap1 and labelap1 have a branch in click below.
        // The remaining registered keys reach no branch in this class.
        ArrayList<String> clickItemList = Lists.newArrayList("flexpanelap7", "labelap", "vectorap", "flexpanelap10", "vectorap5", "flexpanelap71", "labelap1", "vectorap1");
        return clickItemList;
    }

    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    @Override
    public void initData(IFormView view) {
        // The id is cast, not parsed, so it must already be a Long when initData runs.
        Long objId = (Long) view.getFormShowParameter().getCustomParam("id");
        CandidateDetailPageHelper.setHeaderInfo(view, objId);
        //设置完整度
        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(objId);
        Long sourceVid = stdRsmDy.getLong("sourcevid");
        // The integrity service is chosen by the "tstpm_stdrsm" entity name. Its integer result is
        // shown with a percent sign, so 85 becomes "85%".
        ResumeIntegrityService service = IntegrityFactory.getResumeIntegrityService("tstpm_stdrsm");
        int integrity = service.calculateResumeIntegrity(sourceVid);
        view.getModel().setValue("integrity", integrity + "%");

        //设置渠道+申请时间
        DynamicObject deliveryRecord = StdRsmBusiAppHelper.queryLatestDeliveryByStdRsmId(objId);
        // With no delivery record, the channel and apply time fields are left as the header helper
        // set them.
        if(ObjectUtils.isNotEmpty(deliveryRecord)) {
            Date applyTime = deliveryRecord.getDate("applytime");
            DynamicObject recruChnlnm = deliveryRecord.getDynamicObject("recruchnlnm");
            // A new formatter is made on each call, since SimpleDateFormat instances must not be
            // shared across threads. The time is formatted in GMT+8 whatever the server zone is,
            // so 01:30 UTC shows as 09:30 followed by " UTC+08:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // The value shown is the name of the referenced channel record, written straight to
            // the data entity.
            view.getModel().getDataEntity().set("dlychannel", recruChnlnm.getString("name"));
            view.getModel().getDataEntity().set("applytime", sdf.format(applyTime) + " UTC+08:00");
        }
    }

    @Override
    public void click(IFormView view, String key) {
        // Each branch handles a pair of keys, or a single one for editing. Any other key, null
        // included, does nothing.
        if (StringUtils.equals("vectorap5", key)) {
            openHeadInfoEditPage(view);
        } else if (StringUtils.equals("labelap", key) || StringUtils.equals("vectorap", key)) {
            openSuspectedPage(view);
        } else if (StringUtils.equals("vectorap1", key) || StringUtils.equals("labelap1", key)) {
            openBlacklistInfoPage(view);
        }
    }

    @Override
    public void savePhoto(Object objId, String url) {
        // Only the photo field of the loaded record is changed. The record is then saved through
        // the "customsave" operation on "tstpm_stdrsm", and objId must be a Long.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy((Long) objId);
        stdRsmDy.set("photo", url);
        OperationServiceHelper.executeOperate("customsave", "tstpm_stdrsm", new DynamicObject[]{stdRsmDy}, OperateOption.create());
    }


    /**
     * 打开头部基础信息编辑单据
     *
     * @param view 视图
     */
    private void openHeadInfoEditPage(IFormView view) {
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        // The edit form opens as a modal dialog and receives the unparsed id under "stdRsmId".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_headedit");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("stdRsmId", stdRsmIdObj);
        view.showForm(showParameter);
    }

    /**
     * 打开疑似重复列表
     *
     * @param view 视图
     */
    private void openSuspectedPage(IFormView view) {
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");

        FormShowParameter formShowParameter = new FormShowParameter();
        // The page id combines the current page id with the form id, so each detail page requests
        // one fixed page id for its suspected list.
        formShowParameter.setPageId(view.getPageId() + "tstpm_suspected");
        formShowParameter.setFormId("tstpm_suspected");
        //打开模式
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("id",stdRsmIdObj);
        view.showForm(formShowParameter);
    }
    /**
     * 打开黑名单详情
     *
     * @param view 视图
     */
    private void openBlacklistInfoPage(IFormView view){
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        // The id is parsed here, so the blacklist form receives a Long, or null when no id was
        // passed.
        Long stdRsmId = stdRsmIdObj == null ? null :  Long.parseLong(stdRsmIdObj.toString());

        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tstpm_blacklistdetail");
        // The caption comes from ResManager by resource key, so it is shown in the user's
        // language.
        fsp.setCaption(ResManager.loadKDString("黑名单详情", "HeadInfoPlugin_2", "tsc-tstpm-formplugin"));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        fsp.setCustomParam("stdrsm.id", stdRsmId);
        view.showForm(fsp);
    }

}
