/*
 * Checks the talent-pool dashboard queries against data the user may or may not see. Fixtures
 * build pools, candidates reserved in them with a chosen data status, job status and modification
 * age, and resumes delivered through mailboxes. Each test then grants the view right at the user's
 * org and compares the helper's results with that data. The mailbox test chains two calls: the
 * application rows returned by the helper are the input of the per-mailbox count.
 */
package kd.tsc.tstpm.business.domain.talentpool.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

class TalentPoolFunHelperTest extends StoreTestBase {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000; the 24L makes every product long, so
     * day offsets are subtracted from currentTimeMillis without int overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Creates the candidate, reserves it in the pool, and only then writes the three fields, so
     * the data status, job status and modification age chosen here are the last values written. A
     * modifiedDaysAgo of 10 stores a time 864,000,000 ms before now.
     */
    private static long inPool(String name, long poolId, String dataStatus, Long jobStatus, long modifiedDaysAgo) {
        long id = candidate(name);
        TalentListFunService.saveOneReserveRecord(id, poolId);
        update(load(id), "datastatus", dataStatus, "jobstatus", jobStatus,
            "modifytime", new Date(System.currentTimeMillis() - modifiedDaysAgo * DAY));
        return id;
    }

    /**
     * Saves a delivery from the mailbox with an apply time appliedDaysAgo days back, then a resume
     * row linking the candidate to that delivery, and returns the resume id. The int day count is
     * widened because DAY is long.
     */
    private static long application(long candidateId, long mailbox, int appliedDaysAgo) {
        long delivery = save("tstpm_srrdelivery", "emailsource", mailbox,
            "applytime", new Date(System.currentTimeMillis() - appliedDaysAgo * DAY)).getLong("id");
        return save("tstpm_rsm", "stdrsm", candidateId, "delivery", delivery, "createtime", new Date()).getLong("id");
    }

    @Test
    void theOverviewCountsTheCandidatesOfThePoolsTheUserMaySee() {
        // The preset pools come first so the empty-map check runs on a normal store that differs
        // only in the missing grant.
        presetPools();
        // Without the right to view candidates there is no overview.
        assertEquals(Collections.emptyMap(), TalentPoolFunHelper.queryDataOverview("overview"));

        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", "47150e89000000ac");
        long open = pool(0L, "P_A", "Open", 1020L, ORG_ID, "A").getLong("id");
        long branch = save("bos_org", "name", "Branch", "number", "BR").getLong("id");
        // This pool belongs to the branch org, which the grant at ORG_ID does not cover, so Jim,
        // reserved here, must not be counted.
        long closed = pool(0L, "P_C", "Closed", 1020L, branch, "A").getLong("id");
        long seeking = save("tsrbd_jobstatus", "id", 1010L, "name", "Seeking").getLong("id");
        // Not among the statuses of talents in recruitment.
        inPool("Tom", open, "1", save("tsrbd_jobstatus", "id", 1040L, "name", "Employed").getLong("id"), 1);
        // Li Lei is the only candidate a figure below depends on: the Seeking status, data status
        // "1" and a change one day ago.
        long active = inPool("Li Lei", open, "1", seeking, 1);
        inPool("Han Mei", open, "2", seeking, 10);
        inPool("Lucy", open, "3", seeking, 1);
        inPool("Jim", closed, "1", seeking, 1);
        // Lily is in no named pool, only in the unclassified one.
        long unclassified = candidate("Lily");
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(unclassified));
        // One similar-resume row pointing at Li Lei, which the repeated-resume figure below must
        // count.
        save("tstpm_stdrsmsimilar", "stdrsm", active, "duplicatetype", "0", "stdrsmhis", 2);

        // The figures come back as strings. Jim is left out because his pool is in the branch org,
        // and four of the remaining visible candidates are expected in the total. Only Li Lei
        // counts for job intention: Tom has another job status, and Han Mei and Lucy differ from
        // him in data status or age.
        Map<String, String> overview = TalentPoolFunHelper.queryDataOverview("overview");
        assertEquals("4", overview.get("resumetotalcount"));
        assertEquals("1", overview.get("jobintention"));
        assertEquals("1", overview.get("repeatedresume"));
    }

    @Test
    void mailboxesCountTheApplicationsOfVisibleCandidatesSinceADay() {
        presetPools();
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", "47150e89000000ac");
        long open = pool(0L, "P_A", "Open", 1020L, ORG_ID, "A").getLong("id");
        long jobs = save("tsrbd_cfgmail", "number", "M1", "name", "jobs").getLong("id");
        long campus = save("tsrbd_cfgmail", "number", "M2", "name", "campus").getLong("id");
        // A null job status and an age of zero days: only reservation and visibility matter for
        // this test.
        long liLei = inPool("Li Lei", open, "1", null, 0);
        long hanMei = inPool("Han Mei", open, "1", null, 0);
        // Jim is neither reserved nor unclassified, so no pool makes his application visible.
        long hidden = candidate("Jim");
        application(liLei, jobs, 1);
        application(hanMei, jobs, 2);
        application(hanMei, campus, 3);
        // Thirty days ago lies outside the seven-day window used below, but this row still has to
        // come back from the helper query.
        application(liLei, campus, 30);
        application(hidden, campus, 1);

        // Four of the five applications come back: all but Jim's, with no limit on apply time.
        DynamicObject[] applications = TalentPoolFunHelper.queryApplyResumeDtArrays();
        assertEquals(4, applications.length);
        assertTrue(Arrays.stream(applications).noneMatch(rsm -> rsm.getLong("stdrsm.id") == hidden));

        // Counting from seven days back: M1 has the applications of 1 and 2 days ago, so 2. M2
        // keeps only the one of 3 days ago, so 1, because its 30-day-old row is before the
        // cut-off. The result is listed M1 first.
        List<MailRecycleCount> counts = TalentListFunService.queryEmailCollectResumeCount(applications,
            LocalDate.now().minusDays(7));
        assertEquals(Arrays.asList("M1=2", "M2=1"), counts.stream()
            .map(count -> count.getMailNumber() + "=" + count.getCount()).collect(Collectors.toList()));
        // No application rows give an empty list, not null.
        assertEquals(Collections.emptyList(), TalentListFunService.queryEmailCollectResumeCount(new DynamicObject[0],
            LocalDate.now()));
    }
}
