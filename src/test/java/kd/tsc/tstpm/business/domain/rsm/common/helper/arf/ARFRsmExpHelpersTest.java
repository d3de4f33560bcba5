/*
 * Runs the ARFRsm*Helper save and delete calls on education, work, project and language rows of a
 * resume built by RsmJobData.resume, then checks the stored registration rows and the fields
 * copied onto the resume and its standard resume. Rows first go through
 * RsmCommonHelper.getAllExpSortList with the resume id and an entity name, and the sorted list is
 * handed to the helper's save. Deletes take the id of a stored row and the same page cache. A
 * second test checks that merge and sort on award and internship rows without saving.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper.arf;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

/**
 * The registration-form rows of a resume: one row under the names tstpm_srscarfmrsm*, tstpm_arfrsm* and
 * tstpm_srrsm*, stored under the resume's id; they bring the resume (tstpm_srrsm) and its standard resume
 * up to date like the resume's own rows.
 */
class ARFRsmExpHelpersTest extends StoreTestBase {

    /**
     * Values come back in the order rows() gives them, newest startdate first, so the assertions
     * compare ordered lists.
     */
    private static List<String> names(String entity, long rsmId, String field) {
        return Arrays.stream(rows(entity, rsmId)).map(r -> r.getString(field)).collect(Collectors.toList());
    }

    /**
     * Takes the first matching row and throws if the resume has no row with that value; the tests
     * use it to find the row to delete.
     */
    private static long idOf(String entity, long rsmId, String field, String value) {
        QFilter filter = new QFilter("rsm", "=", rsmId);
        filter.and(field, "=", value);
        return new HRBaseServiceHelper(entity).query(filter.toArray())[0].getLong("id");
    }

    @Test
    void registrationRowsUpdateTheResumeAndItsStandardResume() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        // The page cache comes from a registration form opened without a stored object, and it is
        // shared by every save and delete below.
        IPageCache pageCache = form("tstpm_srscarfmarfrsm", null).getPageCache();
        DynamicObject master = save("hbss_diploma", "name", "Master");
        DynamicObject bachelor = save("hbss_diploma", "name", "Bachelor");
        // The rows are given oldest first, yet the stored check below expects Physics (72 months
        // ago) before Math (120 months ago).
        List<DynamicObject> edus = RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_srscarfmrsmeduexp", "education", bachelor.getPkValue(), "specialtyname", "Math",
                        "startdate", monthsAgo(120)),
                row("tstpm_srscarfmrsmeduexp", "education", master.getPkValue(), "specialtyname", "Physics",
                        "startdate", monthsAgo(72)))), "tstpm_srscarfmrsmeduexp");
        ARFRsmEduExpHelper.saveRsmEduExp(edus, rsmId, pageCache);
        assertEquals(Arrays.asList("Physics", "Math"), names("tstpm_arfrsmeduexp", rsmId, "specialtyname"));
        // With both rows saved, the resume and its standard resume carry Master; after the Physics
        // row holding Master is deleted, only the Bachelor row is left and the resume takes
        // Bachelor.
        assertEquals("Master", RsmHelper.findOne(rsmId).getString("highesteducation.name"));
        assertEquals("Master", stdRsm(rsm).getString("highesteducation.name"));
        ARFRsmEduExpHelper.deleteEduExp(pageCache, idOf("tstpm_arfrsmeduexp", rsmId, "specialtyname", "Physics"),
                rsmId, "0");
        assertEquals(Arrays.asList("Math"), names("tstpm_arfrsmeduexp", rsmId, "specialtyname"));
        assertEquals("Bachelor", RsmHelper.findOne(rsmId).getString("highesteducation.name"));

        // This work row is stored on the resume directly rather than through the helper; after New
        // Co is deleted, the checks expect it among the registration work rows with its department
        // unchanged.
        save("tstpm_srrsmworkexp", "rsm", rsmId, "companyname", "Old Co", "department", "R&D", "startdate", monthsAgo(96),
                "endingdate", monthsAgo(48));
        // New Co is the newest row and is marked as still held, and it becomes the recent company
        // of both the resume and the standard resume.
        ARFRsmWorkExpHelper.saveRsmWorkExp(RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_srscarfmrsmworkexp", "companyname", "New Co", "startdate", monthsAgo(48), "ishitherto", true))),
                "tstpm_srscarfmrsmworkexp"), rsmId, pageCache);
        assertEquals("New Co", RsmHelper.findOne(rsmId).getString("recentcompany"));
        assertEquals("New Co", stdRsm(rsm).getString("recentcompany"));
        // Once New Co is removed, Old Co is the recent company again.
        ARFRsmWorkExpHelper.deleteWorkExp(pageCache, idOf("tstpm_arfrsmworkexp", rsmId, "companyname", "New Co"),
                rsmId, "0");
        assertEquals(Arrays.asList("Old Co"), names("tstpm_arfrsmworkexp", rsmId, "companyname"));
        assertEquals("R&D", rows("tstpm_srrsmworkexp", rsmId)[0].getString("department"));
        assertEquals("Old Co", RsmHelper.findOne(rsmId).getString("recentcompany"));

        // Project rows are built under tstpm_arfrsmprjexp but merged under the
        // tstpm_srscarfmrsmprjexp name; deleting Search leaves only Billing stored.
        ARFRsmPrjExpHelper.saveRsmPrjExp(RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_arfrsmprjexp", "projectname", "Billing", "startdate", monthsAgo(36)),
                row("tstpm_arfrsmprjexp", "projectname", "Search", "startdate", monthsAgo(12)))),
                "tstpm_srscarfmrsmprjexp"), rsmId, pageCache);
        ARFRsmPrjExpHelper.deletePrjExp(pageCache, idOf("tstpm_arfrsmprjexp", rsmId, "projectname", "Search"),
                rsmId, "0");
        assertEquals(Arrays.asList("Billing"), names("tstpm_arfrsmprjexp", rsmId, "projectname"));

        // A language row with only free-text language; once it is deleted, the resume has no
        // language rows left.
        ARFRsmLangAblHelper.saveRsmLangAbl(RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_arfrsmlangabl", "othlanguagetype", "Esperanto"))), "tstpm_srscarfmrsmlangabl"),
                rsmId, pageCache);
        ARFRsmLangAblHelper.deleteLangAbl(pageCache, idOf("tstpm_arfrsmlangabl", rsmId, "othlanguagetype",
                "Esperanto"), rsmId, "0");
        assertEquals(0, new HRBaseServiceHelper("tstpm_arfrsmlangabl").count(new QFilter("rsm", "=", rsmId).toArray()));
    }

    @Test
    void awardAndInternshipListsMergeStoredRows() {
        // No resume stands behind id 77; the merge works only from rows stored under that id.
        long rsmId = 77L;
        save("tstpm_arfrsmawrhon", "rsm", rsmId, "awardname", "Old prize", "awarddate", monthsAgo(60));
        DynamicObject editedAward = save("tstpm_arfrsmawrhon", "rsm", rsmId, "awardname", "Before",
                "awarddate", monthsAgo(48));
        // The first row carries a stored award's id, so it takes the place of "Before" rather than
        // being added; the result has three rows ordered by award date, newest first (12, 48, 60
        // months ago).
        List<DynamicObject> awards = RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_arfrsmawrhon", "id", editedAward.getPkValue(), "awardname", "After", "awarddate", monthsAgo(48)),
                row("tstpm_arfrsmawrhon", "awardname", "New prize", "awarddate", monthsAgo(12)))),
                "tstpm_srscarfmrsmawrhon");
        assertEquals(Arrays.asList("New prize", "After", "Old prize"), awards.stream()
                .map(r -> r.getString("awardname")).collect(Collectors.toList()));
        // One stored internship row plus one new row gives a merged list of two.
        save("tstpm_arfrsminterexp", "rsm", rsmId);
        assertEquals(2, RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(
                row("tstpm_arfrsminterexp"))), "tstpm_srscarfmrsminterexp").size());
        // With an empty input list, this helper returns just the stored row.
        assertEquals(1, ARFRsmInterexpHelper.getAllEduExpSortList(rsmId, new ArrayList<>()).size());
        // An id of 0 with a null list gives an empty list rather than an error.
        assertEquals(0, ARFRsmAwrhonHelper.getAllEduExpSortList(0L, null).size());
    }
}
