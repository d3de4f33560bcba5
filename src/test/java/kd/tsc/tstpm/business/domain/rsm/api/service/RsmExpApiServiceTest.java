/*
 * Tests RsmExpApiService's education save and delete, which keep a resume's highest-education
 * fields in step with its education rows. Before each test, one resume with expected salary 20000
 * is stored, along with diplomas 10 and 20 and college 7. saveEdu sends rows for that resume
 * together with RsmExpApiHelper's list of time columns and asserts success. The edu lookup finds a
 * row by resume and diploma, so each test uses each diploma at most once.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.row;
import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.api.helper.RsmExpApiHelper;

class RsmExpApiServiceTest extends StoreTestBase {
    private static final String EDU = "tstpm_rsmeduexp";
    /**
     * A shared instance taken from getInstance, not a new service per test.
     */
    private final RsmExpApiService service = RsmExpApiService.getInstance();
    private final HRBaseServiceHelper eduHelper = new HRBaseServiceHelper(EDU);
    private final HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_rsm");
    /**
     * Set in resume() before each test; every row and lookup in the class belongs to this resume.
     */
    private long rsmId;

    @BeforeEach
    void resume() {
        save("hbss_diploma", "id", 10L, "name", "Bachelor");
        save("hbss_diploma", "id", 20L, "name", "Master");
        save("hbss_college", "id", 7L, "name", "Tsinghua");
        rsmId = save("tstpm_rsm", "fullname", "Li Lei", "exptmonsal", 20000).getLong("id");
    }

    private DynamicObject edu(long education) {
        return eduHelper.queryOne("id", new QFilter[] {new QFilter("rsm", "=", rsmId), new QFilter("education", "=", education)});
    }

    @SafeVarargs
    private final void saveEdu(Map<String, Object>... eduRows) {
        // The rows are nested under "edu" in one map keyed by the resume id, the same shape that
        // modifyResume receives.
        assertTrue(service.saveRsmEduExp(rows(row("rsm", rsmId, "edu", rows(eduRows))), RsmExpApiHelper.timeColumnList(), EDU).isSuccess());
    }

    @Test
    void educationRowsGetTheirLengthAndTheLatestBecomesTheHighestEducation() {
        // Neither row is flagged as highest. The dates here have no time part, unlike those in a
        // full resume submission.
        saveEdu(row("rsm", rsmId, "education", 10L, "schoolname", 7L, "startdate", "2008-09-01", "endingdate", "2012-06-30"),
            row("rsm", rsmId, "education", 20L, "specialtyname", "Physics", "startdate", "2012-09-01", "endingdate", "2015-06-30"));

        // From 2008-09 to 2012-06 is 45 months.
        assertEquals(45, edu(10L).getInt("lengthofstudy"));
        // Without a flag, the row that ends latest (diploma 20, ending 2015-06-30) becomes the
        // highest education and the earlier row stays unflagged.
        assertTrue(edu(20L).getBoolean("ishighestedu"));
        assertFalse(edu(10L).getBoolean("ishighestedu"));
        DynamicObject resume = rsmHelper.loadSingle(rsmId);
        assertEquals(20L, resume.getLong("highesteducation_id"));
        // The highest row's specialty is copied onto the resume together with its diploma.
        assertEquals("Physics", resume.getString("highestspecialty"));
        // The resume update leaves unrelated fields such as the expected salary untouched.
        assertEquals(20000, resume.getBigDecimal("exptmonsal").intValue());

        // a row sent with its id is updated: its dates and length change
        saveEdu(row("id", edu(10L).getLong("id"), "startdate", "2008-09-01", "endingdate", "2012-09-01"));
        // The row sent with an id is updated and its length recomputed: from 2008-09 to 2012-09 is
        // 48 months.
        assertEquals(48, edu(10L).getInt("lengthofstudy"));

        // An empty list answers code "400" instead of throwing.
        assertEquals("400", service.saveRsmEduExp(Collections.emptyList(), RsmExpApiHelper.timeColumnList(), EDU).getCode());
    }

    @Test
    void deletingTheHighestEducationPassesItToTheNextRow() {
        saveEdu(row("rsm", rsmId, "education", 10L, "startdate", "2008-09-01", "endingdate", "2012-06-30"),
            row("rsm", rsmId, "education", 20L, "startdate", "2012-09-01", "endingdate", "2015-06-30", "ishighestedu", true));

        // Deleting the flagged row moves the flag to the one row left and points the resume at
        // diploma 10.
        assertTrue(service.delRsmEduExp(edu(20L).getLong("id")).isSuccess());
        assertTrue(edu(10L).getBoolean("ishighestedu"));
        assertEquals(10L, rsmHelper.loadSingle(rsmId).getLong("highesteducation_id"));
        // An id with no row answers code "404".
        assertEquals("404", service.delRsmEduExp(1L).getCode());

        // with no row left the resume's highest education is cleared
        assertTrue(service.delRsmEduExp(edu(10L).getLong("id")).isSuccess());
        // With every row gone, the resume's highest-education reference is empty and reads as 0.
        assertEquals(0L, rsmHelper.loadSingle(rsmId).getLong("highesteducation_id"));
        assertEquals(20000, rsmHelper.loadSingle(rsmId).getBigDecimal("exptmonsal").intValue());
    }
}
