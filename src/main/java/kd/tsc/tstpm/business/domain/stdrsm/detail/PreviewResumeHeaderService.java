/*
 * Fills a resume header preview from the values passed in the form's custom parameters, not from a
 * stored record. getHideItemList keeps the photo visible and returns a fixed set of header items
 * to hide. initData copies each passed value into the model, turns working years into display
 * text, stamps the apply time with the current moment and picks the photo URL or a default image.
 * No click listeners are registered, and click and savePhoto do nothing, so the preview cannot be
 * edited.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.ObjectUtils;

public class PreviewResumeHeaderService extends AbstractHeaderService {

    private static final long serialVersionUID = -7969141666784561627L;


    @Override
    public List<String> getHideItemList(IFormView view) {
        // The photo setting is applied as a side effect each time the header asks for its hide
        // list.
        setPhotoHide(view, false);
        // A new mutable list is built on every call, so a caller may add to it without touching
        // later results.
        return Lists.newArrayList("filestatus","flexpanelap14", "flexpanelap73", "flexpanelap7", "flexpanelap71", "flexpanelap711", "flexpanelap72", "blacklisticon", "blacklisticon", "labelap6", "flexpanelap5","applyposition","labelap3","flexpanelap7111","flexpanelap2","flexpanelap27");
    }

    @Override
    public List<String> getClickListeners() {
        // This returns an empty list rather than null, so callers can iterate it without a null
        // check.
        return Collections.emptyList();
    }

    @Override
    public List<String> getItemClickListeners() {
        return Collections.emptyList();
    }

    @Override
    public void initData(IFormView view) {
        // Every field below is read from these custom parameters. A key that was not passed gives
        // null, and that null is what setValue receives.
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        IDataModel model = view.getModel();
        model.setValue("fullname",requestData.get("fullname"));
        model.setValue("number",requestData.get("number"));
        model.setValue("gender",requestData.get("gender"));
        // The value must parse as a decimal, or BigDecimal throws. intValue drops the fraction, so
        // "3.7" is shown as 3 years. A missing value leaves workexp unset.
        String workYears = Objects.toString(requestData.get("workingyears"), null);
        if(HRStringUtils.isNotEmpty(workYears)){
            BigDecimal bigDecimal = new BigDecimal(workYears);
            int workingYearsInt = bigDecimal.intValue();
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingYearsInt);
            model.setValue("workexp",workYearShow);
        }
        model.setValue("highestedu",requestData.get("education"));
        model.setValue("recentposition",requestData.get("positionname"));
        model.setValue("phone",requestData.get("phone"));
        model.setValue("email",requestData.get("email"));
        Object position = requestData.get("position");
        // The value is converted with toString only when present, so a missing position leaves
        // applyposition untouched instead of setting "null".
        if(null !=position){
            model.setValue("applyposition",position.toString());
        }
        model.setValue("dlychannel",requestData.get("recruchnlnm"));
        // The apply time is the moment the preview is built, formatted by HRDateTimeUtils, and not
        // a time taken from any delivery.
        model.setValue("applytime",HRDateTimeUtils.format(new Date()));
        //    设置头像
        Object url = requestData.get("photo");
        Image photo = view.getControl("photo");
        // ObjectUtils.isNotEmpty treats both null and an empty string as empty, so "" also falls
        // back to the default image. A non-empty value is expanded into a full URL first.
        if(ObjectUtils.isNotEmpty(url)){
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(url.toString()));//设置图片url
        } else{
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
    }

    @Override
    public void click(IFormView view, String key) {
    }

    @Override
    public void savePhoto(Object objId, String url) {

    }

}
