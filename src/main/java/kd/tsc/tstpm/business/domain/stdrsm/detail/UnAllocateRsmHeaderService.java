/*
 * Fills and drives the header of the detail page for a resume not yet allocated to a project.
 * initData works from the page's custom parameters: it loads the resume by its "id" parameter and
 * copies its fields into the form model. It then adds delivery, applied-position, integrity and
 * standard-resume information. getClickListeners registers the three control keys that click
 * dispatches on, and click reads the standard resume id from the parent view's model rather than
 * from this view.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.ResumeIntegrityService;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 未分配到项目明细界面表头
 *
 */
public class UnAllocateRsmHeaderService extends AbstractHeaderService {
    private static final long serialVersionUID = 532900306366543018L;

    @Override
    public List<String> getHideItemList(IFormView view) {
        // The photo is hidden separately through the base class before the further control keys
        // for the framework to hide are returned.
        setPhotoHide(view, true);
        return Lists.newArrayList("flexpanelap14", "flexpanelap73", "flexpanelap7", "flexpanelap711", "flexpanelap72",
                "flexpanelap10", "flexpanelap12", "flexpanelap13", "applyposition", "labelap3",
                "flexpanelap7111");
    }

    @Override
    public List<String> getClickListeners() {
        // Each key here must match a branch in click; vectorap1 and labelap1 both lead to the
        // blacklist page.
        return Lists.newArrayList("vectorap6", "vectorap1", "labelap1");
    }

    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    @Override
    public void initData(IFormView view) {
        // 从上一个界面获取参数
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        // Nothing is loaded or filled when the caller passes no id, so the header keeps its form
        // defaults.
        Object rsmId = requestData.get("id");
        if (Objects.nonNull(rsmId)) {
            HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");
            // queryOne looks the record up by the raw id object taken from the parameters.
            DynamicObject rsm = helper.queryOne(rsmId);

            IDataModel model = view.getModel();
            // 照片
            setPhoto(view, rsm.getString("photo"));
            // 姓名
            model.setValue("fullname", rsm.get("fullname"));
            // 简历编号
            model.setValue("number", rsm.get("number"));
            Object genderOb = rsm.get("gender");
            // A missing gender is written as an empty string rather than null.
            model.setValue("gender", genderOb == null ? "" : genderOb);
            // 工作年限
            int workYears = rsm.getInt("workingyears");
            // The integer work years are turned into display text by the shared helper, and that
            // text, not the number, goes into workexp.
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYears);
            model.setValue("workexp", workYearShow);
            // The dotted path reads the name of the referenced highest-education record.
            model.setValue("highestedu", rsm.get("highesteducation.name"));
            // 最近任职
            model.setValue("recentposition", rsm.get("recentposition"));
            // 手机
            model.setValue("phone", rsm.get("phone"));
            // 邮箱
            model.setValue("email", rsm.get("email"));
            setDeliveryInfo(model, requestData.get("id"));
            Object applyPosition = requestData.get("applyposition");
            // applyposition comes from the caller's parameters, not from the resume, and is only
            // set when supplied.
            if (null != applyPosition) {
                model.setValue("applyposition", applyPosition.toString());
            }

            // 完整度
            ResumeIntegrityService service = IntegrityFactory.getResumeIntegrityService("tstpm_rsm");
            // Integrity is computed by the service for tstpm_rsm from the loaded record's id and
            // shown as a percentage string, so 80 becomes "80%".
            int integrity = service.calculateResumeIntegrity(rsm.getLong("id"));
            view.getModel().setValue("integrity", integrity + "%");
            Object stdRsmId = requestData.get("stdrsm");
            // The stdrsm parameter is cast directly, so the caller must pass it as a Long or leave
            // it out.
            setStdRsmInfo(view, (Long) stdRsmId);
        }
    }

    /**
     * 响应界面操作
     *
     * @param view 视图
     * @param key  控件key
     */
    @Override
    public void click(IFormView view, String key) {
        // The standard resume id comes from the parent view's data entity, so this header must sit
        // inside a parent form that holds a stdrsm field.
        IDataModel model = view.getParentView().getModel();
        DynamicObject entity = model.getDataEntity();
        long stdRsmId = entity.getLong("stdrsm");

        // 点击人才画像
        if (StringUtils.equals("vectorap6", key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tstpm_candidate_detail");
            parameter.setCustomParam("id", stdRsmId);
            // The candidate detail form opens in a new main tab with the standard resume id and
            // type "3".
            parameter.setCustomParam("type", "3");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(parameter);
        }
        // 黑名单
        else if (StringUtils.equals("vectorap1", key) || StringUtils.equals("labelap1", key)) {
            openBlacklistInfoPage(view, stdRsmId);
        }
    }

    @Override
    public void savePhoto(Object objId, String url) {

    }
}
