/*
 * Fills the header of a resume-update child page from its parent form's data entity. setHeadData
 * reads each field from the parent, turns it into display text and passes it to setLabelText.
 * setLabelText hides the control when the text is empty; otherwise it shows the control and, for
 * labels, sets the text. showPhoto handles the photo control, and showPositionName handles the
 * position line according to the objtype custom parameter the parent form was opened with. The
 * parent view must exist and hold the fields read here.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 简历更新
 *
 */
public class RsmUpdateHeadService {

    private RsmUpdateHeadService() {
    }

    /**
     * 设置数据
     *
     * @param view 子页面
     */
    public static void setHeadData(IFormView view) {
        IFormView parentView = view.getParentView();
        IDataModel parentModel = parentView.getModel();
        DynamicObject parentDataEntity = parentModel.getDataEntity();
        String fullName = parentDataEntity.getString("fullname");
        setLabelText(view, "fullname", fullName);

        String gender = parentDataEntity.getString("gender");
        // ResumeAnalysisHelper converts the gender value to display text, and an empty result
        // hides the gender label.
        String genderDesc = ResumeAnalysisHelper.conversionGender(gender);
        setLabelText(view, "gender", genderDesc);

        int age = parentDataEntity.getInt("age");
        // An age of 0 or less yields an empty string, which hides the age label.
        String ageStr = getAgeDesc(age);
        setLabelText(view, "age", ageStr);

        String nationStr = getNationDesc(parentDataEntity);
        setLabelText(view, "nation", nationStr);

        String natregStr = getNatregDesc(parentDataEntity);
        setLabelText(view, "natreg", natregStr);

        //显示手机，邮箱
        String phone = parentDataEntity.getString("phone");
        if (HRStringUtils.isNotEmpty(phone)) {
            // Non-empty phone and email values are inserted into localized patterns. An empty
            // value stays empty, so its label is hidden.
            phone = String.format(Locale.ROOT, SrRsmKDString.phone(), phone);
        }
        setLabelText(view, "phone", phone);

        String email = parentDataEntity.getString("email");
        if (HRStringUtils.isNotEmpty(email)) {
            email = String.format(Locale.ROOT, SrRsmKDString.email(), email);
        }
        setLabelText(view, "email", email);

        showPhoto(view, parentDataEntity);
        showPositionName(parentView, parentDataEntity, view);
        // Sends the parent view's pending actions to the client after the photo and position have
        // been set.
        view.sendFormAction(parentView);
        //显示其他字段信息
        // 工作经验
        String showWorkingYears = parentDataEntity.getString("showworkingyears");
        setLabelText(view, "showworkingyears", showWorkingYears);
        //最高学历
        DynamicObject highestEducationDy = parentDataEntity.getDynamicObject("highesteducation");
        // For reference fields such as highest education and job status, the name is shown. The
        // name stays null when the reference is unset, which hides the label.
        String highestEducationName = null;
        if (null != highestEducationDy) {
            highestEducationName = highestEducationDy.getString("name");
        }
        setLabelText(view, "highesteducation", highestEducationName);
        //最高学历专业
        String highestSpecialty = parentDataEntity.getString("highestspecialty");
        setLabelText(view, "highestspecialty", highestSpecialty);
        //求职状态
        String jobStatusName = null;
        DynamicObject jobStatusDy = parentDataEntity.getDynamicObject("jobstatus");
        if (null != jobStatusDy) {
            jobStatusName = jobStatusDy.getString("name");
        }
        setLabelText(view, "jobstatus", jobStatusName);
    }

    private static void showPhoto(IFormView view, DynamicObject parentDataEntity) {
        // With a photo path, the stored path is expanded to a full URL. Without one, the image
        // control's URL is not touched.
        String imageUtrl = parentDataEntity.getString("photo");
        Image image = view.getControl("photo");
        if (HRStringUtils.isNotEmpty(imageUtrl)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUtrl));
        }
        //显示提示文案
        if (view.getFormShowParameter().getStatusValue() != OperationStatus.VIEW.getValue()) {
            Tips imageTip = new Tips("text", null, new LocaleString(SrRsmKDString.clickUpImage()), false, null);
            imageTip.setShowIcon(false);
            image.addTips(imageTip);
        }
    }

    private static void showPositionName(IFormView parentView, DynamicObject parentDataEntity, IFormView view) {
        // objtype comes from the parent's show parameters. Only rsm shows a position, looked up
        // through the resume's candidate file.
        String objType = (String) parentView.getFormShowParameter().getCustomParam("objtype");
        if ("rsm".equals(objType)) {
            long appFileId = parentDataEntity.getLong("appfile");
            //补充岗位
            DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId);
            String positionName = null;
            // A missing candidate file leaves the position name null, which hides the label.
            if (appFileDy != null) {
                DynamicObject positionDy = appFileDy.getDynamicObject("position");
                positionName = positionDy.getString("name");
            }
            setLabelText(view, "positionname", positionName);
        } else {
            // For any other object type, both the position caption and the value are hidden by
            // passing null.
            setLabelText(view, "positionlbl", null);
            setLabelText(view, "positionname", null);
        }
    }

    private static void setLabelText(IFormView view, String controlKey, String text) {
        // Null and empty text both hide the control. Text is set only when the control is a Label,
        // so other controls are only made visible.
        if (HRStringUtils.isEmpty(text)) {
            view.setVisible(Boolean.FALSE, controlKey);
        } else {
            view.setVisible(Boolean.TRUE, controlKey);
            Control control = view.getControl(controlKey);
            if (control instanceof Label) {
                //标签设置text
                ((Label) control).setText(text);
            }
        }
    }

    private static String getAgeDesc(int age) {
        if (age > 0) {
            // The age fills the localized year pattern, e.g. age 30 is formatted into the
            // pattern's placeholder.
            return String.format(Locale.ROOT, SrRsmKDString.regAgeYear(), age);
        }
        return "";
    }

    private static String getNationDesc(DynamicObject parentDataEntity) {
        // A missing nation reference becomes an empty string, which setLabelText treats as hidden.
        DynamicObject nationDy = parentDataEntity.getDynamicObject("nation");
        //民族
        if (null == nationDy) {
            return "";
        }
        return nationDy.getString("name");
    }

    private static String getNatregDesc(DynamicObject parentDataEntity) {
        // A missing country or region reference becomes an empty string, which setLabelText treats
        // as hidden.
        DynamicObject natregDy = parentDataEntity.getDynamicObject("natreg");
        //国家地区
        if (null == natregDy) {
            return "";
        }
        return natregDy.getString("name");
    }
}
