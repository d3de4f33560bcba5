/*
 * Exercises StandardResumeDataHelper's writes of derived resume fields against the test store:
 * talent pool and application counts, modify and update times, activation info, track time with
 * job status, and the copy of highest education and recent work. Each test builds resumes through
 * StdRsmFixture.resume, calls the helper, then rereads the current row with load. The version()
 * helper reads the version row instead, which is where track time is checked separately.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class StandardResumeDataHelperTest extends StoreTestBase {
    /**
     * A fixed early time, 1,000,000 ms after the epoch, so a refreshed modify time is surely after
     * it.
     */
    private static final Date OLD = new Date(1_000_000L);

    /**
     * Wraps the ids in an ArrayList, so the list passed is mutable, unlike the fixed-size view
     * that Arrays.asList returns.
     */
    private static List<Long> ids(Long... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /** The version row of the resume (it was saved once). */
    private static DynamicObject version(long stdRsmId) {
        // The version row is the one whose boid points at the resume and whose sourcevid is 0;
        // indexing [0] requires at least one such row.
        return new HRBaseServiceHelper("tstpm_stdrsm").query(new QFilter("boid", "=", stdRsmId).and("sourcevid", "=", 0L).toArray())[0];
    }

    private static void reserve(long stdRsmId, long poolId) {
        save("tstpm_reservere", "talentpool", poolId, "stdrsm", stdRsmId);
    }

    @Test
    void theDerivedFieldsOfResumesAreRefreshed() {
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        DynamicObject pool1 = save("tstpm_talentpoolmgt", "name", "Java");
        DynamicObject pool2 = save("tstpm_talentpoolmgt", "name", "Sales");
        reserve(liLei, pool1.getLong("id"));
        reserve(liLei, pool2.getLong("id"));
        reserve(hanMei, pool1.getLong("id"));
        save("tspr_appfile", "stdrsm", liLei, "name", "Li Lei");
        save("tspr_appfile", "stdrsm", liLei, "name", "Li Lei");

        // Li Lei is reserved in two pools and Han Mei in one, so the expected counts are 2 and 1.
        StandardResumeDataHelper.updateStdRsmTalentPool(ids(liLei, hanMei));
        assertEquals(2, load(liLei).getInt("talentpoolnum"));
        assertEquals(1, load(hanMei).getInt("talentpoolnum"));
        StandardResumeDataHelper.updateStdRsmMerge(ids(liLei));
        // Two application files point at Li Lei, hence positionnum 2.
        assertEquals(2, load(liLei).getInt("positionnum"));

        StandardResumeDataHelper.updateModifyTime(ids(liLei, hanMei));
        StandardResumeDataHelper.updateStdRsmUpdTime(ids(liLei));
        // One call stamps both resumes, so their modify times are equal; only Li Lei gets
        // stdrsmupdtime.
        assertEquals(load(liLei).getDate("modifytime"), load(hanMei).getDate("modifytime"));
        assertNotNull(load(liLei).getDate("stdrsmupdtime"));
        assertNull(load(hanMei).getDate("stdrsmupdtime"));

        StandardResumeDataHelper.updateStdRsmActivationInfo("btn_invitedelivery", ids(liLei));
        StandardResumeDataHelper.updateStdRsmActivationInfo("btn_close", ids(hanMei));
        // The invite button sets activation mode 1050 and a time; the close button leaves the mode
        // at 0.
        assertEquals(1050L, load(liLei).getLong("activationmode"));
        assertNotNull(load(liLei).getDate("activationtime"));
        assertEquals(0L, load(hanMei).getLong("activationmode"));

        // Forces modifytime back to OLD so that the following refresh can be seen to move it
        // forward.
        StdRsmServiceHelper.singleUpdateCurrStdRsm(hanMei, Collections.singletonMap("modifytime", OLD));
        StdRsmServiceHelper.updateStdRsmModifyTime(hanMei);
        assertTrue(load(hanMei).getDate("modifytime").after(OLD));
    }

    @Test
    void theTrackTimeReachesTheVersionsOnlyWhenTheJobStatusChanges() {
        long liLei = resume("Li Lei", "139", "1");
        DynamicObject looking = save("tsrbd_jobstatus", "name", "Looking");
        DynamicObject settled = save("tsrbd_jobstatus", "name", "Settled");

        // A first call with a new job status sets the status and also copies the track time onto
        // the version row.
        StandardResumeDataHelper.updateTrackTime(liLei, new Date(1_000L), looking);
        assertEquals(looking.getLong("id"), load(liLei).getLong("jobstatus_id"));
        assertEquals(new Date(1_000L), version(liLei).getDate("tracktime"));
        // With the same status again, only the current row's track time moves to 2,000 ms; the
        // version row keeps 1,000.
        StandardResumeDataHelper.updateTrackTime(liLei, new Date(2_000L), looking);
        assertEquals(new Date(2_000L), load(liLei).getDate("tracktime"));
        assertEquals(new Date(1_000L), version(liLei).getDate("tracktime"));

        Map<String, Object> change = new HashMap<>();
        // The job status arrives as its id in string form.
        change.put("jobstatus", String.valueOf(settled.getLong("id")));
        StandardResumeDataHelper.updateStdRsmTalent(liLei, change);
        assertEquals(settled.getLong("id"), load(liLei).getLong("jobstatus_id"));
    }

    @Test
    void theHighestEducationAndTheRecentWorkAreCopiedOrCleared() {
        long liLei = resume("Li Lei", "139", "1");
        DynamicObject education = new HRBaseServiceHelper("tstpm_stdeduexp").generateEmptyDynamicObject();
        education.set("education", save("hbss_diploma", "name", "Master").getLong("id"));
        education.set("schoolname", save("hbss_college", "name", "Peking University").getLong("id"));
        education.set("educationform", save("hbss_educationform", "name", "Full time").getLong("id"));
        education.set("specialtyname", "Mathematics");
        DynamicObject work = new HRBaseServiceHelper("tstpm_stdworkexp").generateEmptyDynamicObject();
        work.set("positionname", "Developer");
        work.set("companyname", "Acme");
        work.set("industrytype", save("hbss_industrytype", "name", "IT").getLong("id"));

        StandardResumeDataHelper.updateStdRsmByHighestEdu(liLei, education);
        StandardResumeDataHelper.updateStdRsmByRecentWorkExp(liLei, work);
        DynamicObject stored = load(liLei);
        // Names are read through the base-data references; poscat_id stays 0 since the work row
        // sets no position category.
        assertEquals("Peking University|Mathematics|Developer|Acme|IT|0", stored.getString("highesteduschool.name") + "|"
            + stored.getString("highestspecialty") + "|" + stored.getString("recentposition") + "|"
            + stored.getString("recentcompany") + "|" + stored.getString("industrytype.name") + "|" + stored.getLong("poscat_id"));
        assertNotNull(stored.getDate("stdrsmupdtime"));

        // Passing null clears the copied fields: the three reference ids sum to 0 and the position
        // text is null or empty.
        StandardResumeDataHelper.updateStdRsmByHighestEdu(liLei, null);
        StandardResumeDataHelper.updateStdRsmByRecentWorkExp(liLei, null);
        stored = load(liLei);
        assertEquals(0L, stored.getLong("highesteducation_id") + stored.getLong("educationform_id") + stored.getLong("industrytype_id"));
        assertTrue(stored.getString("recentposition") == null || stored.getString("recentposition").isEmpty());
    }
}
