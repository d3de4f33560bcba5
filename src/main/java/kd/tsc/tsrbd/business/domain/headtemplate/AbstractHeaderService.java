/*
 * Shared protected helpers for HeaderService implementations. They show the photo, show the
 * similar-talent count and blacklist badge of a standard resume, fill the latest delivery's
 * channel and apply time, and open the blacklist detail form. The class keeps no per-call state.
 * Each method reads what it needs through ServiceHelperCache and writes straight to the view or
 * model it is given.
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 头部模板服务的公共部分：头像、标准简历的疑似重复与黑名单标识、投递信息、黑名单详情。
 */
public abstract class AbstractHeaderService implements HeaderService {

    /**
     * Needed because HeaderService extends Serializable.
     */
    private static final long serialVersionUID = -3129506720154482151L;

    /** 头像控件 */
    private static final String KEY_PHOTO = "photo";
    /** 疑似重复人才面板与其文字 */
    private static final String KEY_SIMILAR_PANEL = "flexpanelap7";
    private static final String KEY_SIMILAR_LABEL = "labelap";
    /** 黑名单标识面板 */
    protected static final String KEY_BLACKLIST_PANEL = "flexpanelap71";

    /**
     * A relative image path used as-is; stored photo URLs are expanded through HRImageUrlUtil
     * instead.
     */
    private static final String DEFAULT_PHOTO = "/images/pc/emotion/default_person_82_82.png";

    /**
     * Project name passed with each resource key to ResManager.loadKDString.
     */
    private static final String PROJECT = "tsc-tsrbd-business";

    /**
     * 显示或隐藏头像
     */
    protected void setPhotoHide(IFormView view, boolean hide) {
        view.setVisible(!hide, KEY_PHOTO);
    }

    /**
     * 设置头像，没有头像时用默认头像
     */
    protected void setPhoto(IFormView view, String url) {
        Image photo = view.getControl(KEY_PHOTO);
        // A null or empty URL falls back to the default image.
        if (HRStringUtils.isEmpty(url)) {
            photo.setUrl(DEFAULT_PHOTO);
        } else {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(url));
        }
    }

    /**
     * 标准简历的疑似重复人数与黑名单标识：有疑似重复人才时显示其人数，标准简历在黑名单中时显示黑名单标识。
     * 疑似重复关系按标准简历的主简历（mid）记录。
     */
    protected void setStdRsmInfo(IFormView view, Long stdRsmId) {
        // A null id skips the query. The query reads only id, mid and datastatus.
        DynamicObject stdRsm = stdRsmId == null ? null
                : ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm").queryOne("id,mid,datastatus", stdRsmId);
        if (stdRsm == null) {
            // Without a standard resume, neither badge is shown.
            view.setVisible(Boolean.FALSE, KEY_SIMILAR_PANEL, KEY_BLACKLIST_PANEL);
            return;
        }
        // Similar links are looked up by the resume's mid rather than the id passed in, and only
        // rows with duplicatetype 1 count.
        QFilter filter = new QFilter("stdrsm", "=", stdRsm.getLong("mid"));
        filter.and("duplicatetype", "=", "1");
        // distinct counts each similar resume once, so two link rows pointing at the same resume
        // add 1, not 2.
        long similarCount = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar")
                .queryOriginalCollection("similarrsm", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("similarrsm")).distinct().count();
        view.setVisible(similarCount > 0, KEY_SIMILAR_PANEL);
        // The label text is set only when the panel is shown; for example, a count of 3 fills {0}
        // to give 疑似重复人才（3）.
        if (similarCount > 0) {
            Label similarLabel = view.getControl(KEY_SIMILAR_LABEL);
            similarLabel.setText(ResManager.loadKDString("疑似重复人才（{0}）", "AbstractHeaderService_0", PROJECT, similarCount));
        }
        // The badge is shown only when datastatus equals the blacklist status string.
        boolean isBlacklist = ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"));
        view.setVisible(isBlacklist, KEY_BLACKLIST_PANEL);
    }

    /**
     * 简历最近一次投递的渠道与申请时间
     *
     * @param model 头部数据模型
     * @param rsmId 简历（tstpm_srrsm）id
     */
    protected void setDeliveryInfo(IDataModel model, Object rsmId) {
        // If the resume is missing or has no delivery, the method returns early and leaves the
        // model's current values untouched.
        DynamicObject rsm = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm").queryOne(rsmId);
        DynamicObject delivery = rsm == null ? null : rsm.getDynamicObject("delivery");
        if (delivery == null) {
            return;
        }
        DynamicObject channel = delivery.getDynamicObject("recruchnlnm");
        // A missing channel or apply time sets the field to null, which clears it, unlike a
        // missing delivery.
        model.setValue("dlychannel", channel == null ? null : channel.getString("name"));
        Date applyTime = delivery.getDate("applytime");
        // The apply time is stored as text formatted by HRDateTimeUtils.format.
        model.setValue("applytime", applyTime == null ? null : HRDateTimeUtils.format(applyTime));
    }

    /**
     * 打开标准简历的黑名单详情
     */
    protected void openBlacklistInfoPage(IFormView view, long stdRsmId) {
        // Opens tstpm_blacklistdetail non-modally and passes the id as the custom parameter
        // stdrsm.id.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_blacklistdetail");
        parameter.setCaption(ResManager.loadKDString("黑名单详情", "AbstractHeaderService_1", PROJECT));
        parameter.getOpenStyle().setShowType(ShowType.NonModal);
        parameter.setCustomParam("stdrsm.id", stdRsmId);
        view.showForm(parameter);
    }
}
