/*
 * Copies resume data from a child form into its parent form, but only when the parent's entity id
 * is "tstpm_previewresume"; otherwise each method does nothing. The basic refresh copies name,
 * gender, age and working years, skipping empty values. The education and work refreshes
 * deserialize cached entry lists from the child's page cache and sort them. They write the first
 * sorted entry into the child's resume entity through ResumeExpSortHelper, and then copy the
 * derived fields to the parent. Both end with sendFormAction on the parent view.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

public class PreRsmService {

    /**
     * The private constructor throws, so even reflective instantiation fails and the class is used
     * only through its static methods.
     */
    private PreRsmService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Fields are only set when a value is present, so an empty name, gender, zero age or
     * non-positive working years leaves the parent's previous value in place rather than clearing
     * it.
     */
    public static void refreshPreViewOfBasic(IFormView view, IDataModel model) {
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tstpm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            DynamicObject rsmDy = model.getDataEntity();
            String fullName = rsmDy.getString("fullname");

            if (HRStringUtils.isNotEmpty(fullName)) {
                parentModel.setValue("fullname", fullName);
            }

            String gender = rsmDy.getString("gender");
            if (HRStringUtils.isNotEmpty(gender)) {
                ComboProp comboProp = (ComboProp) parentModel.getProperty("genderlist");
                // The stored gender name is looked up in the parent's genderlist combo, and that
                // item, not the raw value, is written to gender.
                gender = comboProp.getItemByName(gender);
                parentModel.setValue("gender", gender);
            }

            String age = String.valueOf(rsmDy.get("age"));
            // A zero age is treated as unknown. For example, age 28 becomes "28" and is
            // substituted into the regAgeYear pattern.
            if (HRStringUtils.isNotEmpty(age) && !"0".equals(age)) {
                age = String.format(Locale.ROOT, SrRsmKDString.regAgeYear(), age);
                parentModel.setValue("age", age);
            }

            // A missing value defaults to "0", so the BigDecimal constructor never gets null and
            // the value fails the positive check below.
            String workingYears = Objects.toString(rsmDy.get("workingyears"), "0");
            BigDecimal bigDecimal = new BigDecimal(workingYears);
            if (bigDecimal.compareTo(BigDecimal.ZERO) > 0) {
                // intValue drops any fraction, so 3.7 becomes 3 before getWorkYearShow formats it.
                int workingYearsInt = bigDecimal.intValue();
                workingYears = String.format(Locale.ROOT, SrRsmKDString.regWorkYearMonth(),
                    ResumeAnalysisHelper.getWorkYearShow(workingYearsInt));
                parentModel.setValue("workingyears", workingYears);
            }
        }
    }

    /**
     * 刷新个人预览的教育经历
     *
     * @param view
     * @param model
     */
    public static void refreshPreViewOfEdu(IFormView view, IDataModel model) {
        // setHighestEduInfo writes into this entity below, so the child model's data also changes,
        // not just the parent preview.
        DynamicObject rsmDy = model.getDataEntity();
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tstpm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            List<DynamicObject> cacheEduExps = ResumeUtilsHelper
                .deserializeDynamicObject(view.getPageCache(), "tstpm_srrsmeduexp");
            // With no cached entries, the three parent fields are cleared and pushed, so deleting
            // the last education is reflected in the preview.
            if (cacheEduExps.isEmpty()) {
                parentModel.setValue("schoolname", null);
                parentModel.setValue("education", null);
                parentModel.setValue("specialtyname", null);
                view.sendFormAction(view.getParentView());
                return;
            }
            List<DynamicObject> sortEduList = ResumeExpSortHelper.sortRsmEduExp(cacheEduExps);
            // The first entry after sortRsmEduExp is taken as the highest education, and its
            // fields are copied onto rsmDy under the highest-education keys read next.
            ResumeExpSortHelper.setHighestEduInfo(sortEduList.get(0), rsmDy);
            DynamicObject highestEduSchool = rsmDy.getDynamicObject("highesteduschool");
            // A null school or education, or an empty specialty, leaves that parent field
            // unchanged rather than clearing it.
            if (highestEduSchool != null) {
                parentModel.setValue("schoolname", highestEduSchool.getString("name"));
            }
            DynamicObject highestEduCation = rsmDy.getDynamicObject("highesteducation");
            if (highestEduCation != null) {
                parentModel.setValue("education", highestEduCation.getString("name"));
            }
            String specialtyName = rsmDy.getString("highestspecialty");
            if (HRStringUtils.isNotEmpty(specialtyName)) {
                parentModel.setValue("specialtyname", specialtyName);
            }
            // Passing the parent view makes the values just set on its model go out for display.
            view.sendFormAction(view.getParentView());

        }
    }

    /**
     * 刷新个人预览的工作经历
     *
     * @param view
     * @param model
     */
    public static void refreshPreViewOfWork(IFormView view, IDataModel model) {
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tstpm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            DynamicObject rsmDy = model.getDataEntity();
            List<DynamicObject> cacheWorkExps = ResumeUtilsHelper
                .deserializeDynamicObject(view.getPageCache(), "tstpm_srrsmworkexp");
            // An empty work cache clears company and position on the parent and pushes the change
            // before returning.
            if (cacheWorkExps.isEmpty()) {
                parentModel.setValue("companyname", null);
                parentModel.setValue("positionname", null);
                view.sendFormAction(view.getParentView());
                return;
            }
            List<DynamicObject> sortWorkList = ResumeExpSortHelper.sortRsmWorkExp(cacheWorkExps);
            // The first entry after sortRsmWorkExp supplies the recent company and position
            // written onto rsmDy.
            ResumeExpSortHelper.setRecentWorkInfo(sortWorkList.get(0), rsmDy);
            String companyName = rsmDy.getString("recentcompany");

            if (HRStringUtils.isNotEmpty(companyName)) {
                parentModel.setValue("companyname", companyName);
            }

            String position = rsmDy.getString("recentposition");
            if (HRStringUtils.isNotEmpty(position)) {
                parentModel.setValue("positionname", position);
            }

            view.sendFormAction(view.getParentView());
        }
    }
}
