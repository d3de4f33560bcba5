/*
 * Checks that the PreRsmService refresh calls copy what a resume form holds into the model of the
 * preview page that shows it. The basic test sets fields on the child form's model and reads the
 * formatted text back from the parent's model. The experience test puts serialized rows into the
 * child's page cache, where the refresh methods read them. It also counts the sendFormAction calls
 * the child view records. Both tests depend on resumeIn, so the child's parent is the preview, or
 * another form in the negative case.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.RsmServiceTest.exp;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.RsmServiceTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.StoreTestBase;

/** The resume's sub-forms write their summary into the preview page they are shown in. */
class PreRsmServiceTest extends StoreTestBase {

    /** The resume form shown inside the parent. */
    private static FormView resumeIn(FormView parent) {
        // Shows a resume form through the parent and looks the child up by the page id of the same
        // parameter. The lookup has to follow showForm, and the refresh methods find the preview
        // through this parent link.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_srrsm");
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    /**
     * Joins the values of the keys with "|" and puts no separator before the first. The check is
     * on the builder's length, so an empty first value also drops the separator before the second.
     * A null value is appended as "null".
     */
    private static String values(IDataModel model, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "|").append(model.getValue(key));
        }
        return text.toString();
    }

    @Test
    void refreshPreViewOfBasicShowsNameGenderAgeAndWorkingYears() {
        // The preview is the parent; form is the resume child whose model the refresh reads.
        FormView preview = view("tstpm_previewresume");
        FormView form = resumeIn(preview);
        IDataModel model = form.getModel();
        model.setValue("fullname", "Li Lei");
        // Gender code "1" is expected in the preview as 女.
        model.setValue("gender", "1");
        model.setValue("age", 30);
        // The working time is counted in months: 40 / 12 = 3 years and 40 % 12 = 4 months, so the
        // preview shows 3年4个月工作经验. The age 30 becomes 30岁.
        model.setValue("workingyears", 40);

        PreRsmService.refreshPreViewOfBasic(form, model);

        assertEquals("Li Lei|女|30岁|3年4个月工作经验",
                values(preview.getModel(), "fullname", "gender", "age", "workingyears"));

        // an empty name, an age or working time of 0: the preview keeps what it shows
        model.setValue("fullname", "");
        model.setValue("age", 0);
        model.setValue("workingyears", 0);
        // Gender is not skipped like the other fields: "0" replaces 女 with 男, while the name, age
        // and working time keep their earlier text.
        model.setValue("gender", "0");
        PreRsmService.refreshPreViewOfBasic(form, model);
        assertEquals("Li Lei|男|30岁|3年4个月工作经验",
                values(preview.getModel(), "fullname", "gender", "age", "workingyears"));

        // in another parent, nothing is written there
        FormView other = view("tstpm_srrsm");
        FormView inOther = resumeIn(other);
        inOther.getModel().setValue("fullname", "Han Mei");
        PreRsmService.refreshPreViewOfBasic(inOther, inOther.getModel());
        // The other parent is a plain resume form and not a preview, so its name field keeps the
        // value a fresh model starts with.
        assertEquals("", other.getModel().getValue("fullname"));
    }

    @Test
    void refreshPreViewOfEduAndWorkShowTheLatestRowsOrClearThePreview() {
        // Base data rows whose ids the education row points to, so the preview can show their
        // names.
        long college = save("hbss_college", "name", "Wuhan University").getLong("id");
        long master = save("hbss_diploma", "name", "Master").getLong("id");
        FormView preview = view("tstpm_previewresume");
        FormView form = resumeIn(preview);
        // the rows the experience lists keep in the form's page cache
        ResumeUtilsHelper.serializeDynamicObject(form.getPageCache(), "tstpm_srrsmeduexp", Arrays.asList(
                exp("tstpm_srrsmeduexp", "2008-09-01", "2012-06-30", "specialtyname", "Math"),
                exp("tstpm_srrsmeduexp", "2012-09-01", "2015-06-30", "specialtyname", "Physics",
                        "schoolname", college, "education", master)));
        // The education rows are cached oldest first and the work rows newest first. The expected
        // result picks the 2012–2015 education row and the 2018–2021 work row either way, so the
        // latest row is chosen by its dates and not by its place in the list.
        ResumeUtilsHelper.serializeDynamicObject(form.getPageCache(), "tstpm_srrsmworkexp", Arrays.asList(
                exp("tstpm_srrsmworkexp", "2018-07-01", "2021-06-30", "companyname", "B Co", "positionname", "Lead"),
                exp("tstpm_srrsmworkexp", "2015-07-01", "2018-06-30", "companyname", "A Co", "positionname", "Clerk")));

        // Both refreshes read the rows from the form's page cache, keyed by the entity name.
        PreRsmService.refreshPreViewOfEdu(form, form.getModel());
        PreRsmService.refreshPreViewOfWork(form, form.getModel());

        // The school and education are shown by name, resolved from the stored ids.
        assertEquals("Wuhan University|Master|Physics|B Co|Lead",
                values(preview.getModel(), "schoolname", "education", "specialtyname", "companyname", "positionname"));
        // The education refresh also writes the latest row's specialty into the resume form's own
        // model.
        assertEquals("Physics", form.getModel().getValue("highestspecialty"));
        // One sendFormAction per refresh, and the first one is aimed at the preview view.
        assertEquals(2, form.getRecords("sendFormAction").size());
        assertSame(preview, form.getRecords("sendFormAction").get(0).getArgs()[0]);

        // every row deleted: the preview is cleared
        form.getPageCache().remove("tstpm_srrsmeduexp");
        form.getPageCache().remove("tstpm_srrsmworkexp");
        PreRsmService.refreshPreViewOfEdu(form, form.getModel());
        PreRsmService.refreshPreViewOfWork(form, form.getModel());
        // The second argument gives the key as the assertion message, so a failure names the
        // field.
        for (String key : new String[]{"schoolname", "education", "specialtyname", "companyname", "positionname"}) {
            assertNull(preview.getModel().getValue(key), key);
        }
        // Four sends: two from the first round and two from this one, because clearing the preview
        // is sent like any other refresh.
        assertTrue(form.getRecords("sendFormAction").size() == 4);
    }
}
