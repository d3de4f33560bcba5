/*
 * Checks how StdRsmServiceHelper and StandardResumeDataHelper resolve a merge group through its
 * head. Each resume row has an id, a mid naming its head and a sourcevid naming its version row,
 * and lookups by a member go through the head. Experience rows hang off the head's version id.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

/** A merge group (head 10 with version 11, merged 20 with version 21, an old version row 12), a deleted and a blacklisted resume. */
class StdRsmServiceHelperTest extends StoreTestBase {

    private static void resume(long id, long mid, long sourceVid, String dataStatus) {
        // A row with sourcevid 0 is a version row whose boid is the head; ismerge holds only for a
        // current row that is not its own head, so it is true for 20 and false for 12.
        save("tstpm_stdrsm", "id", id, "mid", mid, "boid", sourceVid == 0L ? mid : id, "sourcevid", sourceVid,
                "ismerge", id != mid && sourceVid != 0L, "iscurrentversion", sourceVid != 0L, "datastatus", dataStatus,
                "fullname", "R" + id);
    }

    private void group() {
        resume(10L, 10L, 11L, "1");
        resume(12L, 10L, 0L, "1");
        resume(20L, 10L, 21L, "1");
        resume(30L, 30L, 31L, "3");
        resume(40L, 40L, 41L, "2");
    }

    private static Set<Long> ids(DynamicObject[] dys) {
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void mergeGroupIsReadThroughItsHead() {
        group();
        save("tstpm_stdeduexp", "stdrsm", 11L, "specialtyname", "Old", "startdate", new GregorianCalendar(2005, 0, 1).getTime());
        save("tstpm_stdeduexp", "stdrsm", 11L, "specialtyname", "New", "startdate", new GregorianCalendar(2010, 0, 1).getTime());

        assertEquals(10L, StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", 20L).getLong("id"));
        // The head itself is not among its members, while the old version row 12 is.
        assertEquals(set(12L, 20L), ids(StdRsmServiceHelper.getMidStdRsmIds(10L)));
        // 20 is left out when its head is not asked for
        assertEquals(Collections.singletonMap(40L, 40L), StdRsmServiceHelper.getMidStdRsmIdsRelation(Arrays.asList(20L, 40L)));
        // Rows saved under version 11 are read for head 10, newest startdate first.
        assertEquals(Arrays.asList("New", "Old"), StdRsmServiceHelper.getEntryDysOrdered("tstpm_stdeduexp", 10L).stream()
                .map(dy -> dy.getString("specialtyname")).collect(Collectors.toList()));
        // Only 20 is flagged ismerge, so 12 is not returned.
        assertEquals(Collections.singletonList(20L), StandardResumeDataHelper.getMergeStdIds(Arrays.asList(10L, 30L)));
        assertEquals(Long.valueOf(10L), StandardResumeDataHelper.getMasterCandidateId(20L));
    }
}
