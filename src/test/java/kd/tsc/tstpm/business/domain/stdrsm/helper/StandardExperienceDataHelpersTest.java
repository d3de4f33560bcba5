/*
 * Checks that the highest-education and recent-work lookups pick the flagged experience row of one
 * resume version. Rows are keyed by the resume's sourcevid, and the rows of a second resume must
 * not leak into the first resume's answer.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.StoreTestBase;

class StandardExperienceDataHelpersTest extends StoreTestBase {

    @Test
    void highestEducationAndRecentWorkAreReadByResume() {
        long vid = DetailTestData.stdRsm("Li Lei", "1").getLong("sourcevid");
        long otherVid = DetailTestData.stdRsm("Han Meimei", "1").getLong("sourcevid");
        long master = save("hbss_diploma", "name", "硕士").getLong("id");
        long highest = save("tstpm_stdeduexp", "stdrsm", vid, "education", master, "ishighestedu", true).getLong("id");
        save("tstpm_stdeduexp", "stdrsm", vid, "education", master);
        save("tstpm_stdeduexp", "stdrsm", otherVid, "education", master);
        assertEquals(highest, StandardEducationExpDataHelper.queryHighestEducationExp(vid).getLong("id"));
        // The other resume has an education row, but none is flagged as highest, so the lookup
        // returns null rather than an unflagged row.
        assertNull(StandardEducationExpDataHelper.queryHighestEducationExp(otherVid));

        save("tstpm_stdworkexp", "stdrsm", vid, "isrecwork", true, "positionname", "Lead");
        save("tstpm_stdworkexp", "stdrsm", vid, "companyname", "Acme");
        save("tstpm_stdworkexp", "stdrsm", otherVid, "isrecwork", true);
        // Only the row with isrecwork set is returned; the Acme row lacks the flag.
        assertEquals("Lead", StandardWorkExpDataHelper.queryRecentWorkExp(vid).getString("positionname"));
    }
}
