/*
 * Fills the header of the candidate detail page from one standard resume loaded by id. It sets
 * text fields on the view's model and picks either the stored photo's full URL or a default image.
 */
package kd.tsc.tstpm.business.domain.stdrsm.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 候选人详情页辅助类
 */
public class CandidateDetailPageHelper {

    /**
     * 默认头像
     */
    private static final String DEFAULT_PHOTO = "/images/pc/emotion/default_person_82_82.png";

    /**
     * Private constructor; the class has only static members.
     */
    private CandidateDetailPageHelper() {
    }

    /**
     * 用标准简历填充页面头部：头像、姓名、编号、性别、工作年限、最高学历、最近职位、手机、邮箱
     *
     * @param view     头部视图
     * @param stdRsmId 标准简历id
     */
    public static void setHeaderInfo(IFormView view, Long stdRsmId) {
        // The resume is loaded once, and every header value is read from it.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        IDataModel model = view.getModel();
        model.setValue("fullname", stdRsmDy.get("fullname"));
        model.setValue("number", stdRsmDy.get("number"));
        model.setValue("gender", stdRsmDy.get("gender"));
        // The stored working years, an int, is turned into display text by ResumeAnalysisHelper.
        model.setValue("workexp", ResumeAnalysisHelper.getWorkYearShow(stdRsmDy.getInt("workingyears")));
        // The dotted path reads the name of the highest-education base data.
        model.setValue("highestedu", stdRsmDy.get("highesteducation.name"));
        model.setValue("recentposition", stdRsmDy.get("recentposition"));
        model.setValue("phone", stdRsmDy.get("phone"));
        model.setValue("email", stdRsmDy.get("email"));
        // 没有头像时显示默认头像
        String photoUrl = stdRsmDy.getString("photo");
        Image photo = view.getControl("photo");
        // A stored photo path is expanded to a full URL; a null or empty path uses the default
        // image.
        if (HRStringUtils.isNotEmpty(photoUrl)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        } else {
            photo.setUrl(DEFAULT_PHOTO);
        }
    }
}
