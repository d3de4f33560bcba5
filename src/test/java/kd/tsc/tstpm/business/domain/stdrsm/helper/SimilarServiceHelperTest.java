/*
 * Tests SimilarServiceHelper over tstpm_stdrsmsimilar rows. Resumes are saved directly with a
 * merge group (mid) and an ismerge flag, so group heads and merged members can be mixed.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class SimilarServiceHelperTest extends StoreTestBase {
    private final HRBaseServiceHelper stdRsm = new HRBaseServiceHelper("tstpm_stdrsm");

    /**
     * mid 0 makes the resume head its own group (mid = id, ismerge false); any other mid puts it
     * in that group with ismerge true.
     */
    private static long resume(long mid) {
        long id = ID.genLongId();
        save("tstpm_stdrsm", "id", id, "mid", mid == 0L ? id : mid, "ismerge", mid != 0L, "fullname", "Li Lei");
        return id;
    }

    private static void similar(long stdRsm, long similarRsm) {
        save("tstpm_stdrsmsimilar", "stdrsm", stdRsm, "similarrsm", similarRsm, "duplicatetype", "1");
    }

    @Test
    void similarListsAreReadThroughTheGroupHead() {
        long a = resume(0L);
        long b = resume(0L);
        long c = resume(0L);
        long mergedIntoA = resume(a);
        long alone = resume(0L);
        // The set includes a itself and its merged member. Querying the member still returns only
        // b and c, so the list is read through head a and leaves out the group's own resumes; b
        // sees only a.
        SimilarServiceHelper.eachRecordSimilar(a, new HashSet<>(Arrays.asList(b, c, a, mergedIntoA)));

        assertEquals(new HashSet<>(Arrays.asList(b, c)), new HashSet<>(SimilarServiceHelper.querySimilarList(mergedIntoA)));
        assertEquals(Collections.singletonList(a), SimilarServiceHelper.querySimilarList(b));
        // With a list, only ids that have similar rows come back, so the lone resume is dropped.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), SimilarServiceHelper.querySimilarList(Arrays.asList(a, b, alone)));
    }

    @Test
    void checkIsMergeRefusesOnlyASimilarPairNeitherOfWhichIsMerged() {
        long a = resume(0L);
        long b = resume(0L);
        long mergedIntoA = resume(a);
        long alone = resume(0L);
        similar(a, b);
        similar(a, mergedIntoA);

        // FALSE only for a similar pair where neither is merged; an unrelated pair, or a pair with
        // a merged member, gives TRUE.
        assertEquals(Boolean.FALSE, SimilarServiceHelper.checkIsMerge(stdRsm.loadSingle(b), stdRsm.loadSingle(a)));
        assertEquals(Boolean.TRUE, SimilarServiceHelper.checkIsMerge(stdRsm.loadSingle(alone), stdRsm.loadSingle(a)));
        assertEquals(Boolean.TRUE, SimilarServiceHelper.checkIsMerge(stdRsm.loadSingle(mergedIntoA), stdRsm.loadSingle(a)));
    }

    @Test
    void querySimilarListEachOtherGroupsThePairsWithinTheList() {
        // 1–2 and 2–3 are stored both ways, 2→9 only one way. The result has one key, 2, listing 1
        // and 3, with 9 left out as it is not in the list; 1 and 5, with no pair between them,
        // give an empty map.
        similar(2L, 1L);
        similar(1L, 2L);
        similar(3L, 2L);
        similar(2L, 3L);
        similar(2L, 9L);

        Map<Long, List<Long>> expected = new HashMap<>();
        expected.put(2L, Arrays.asList(1L, 3L));
        assertEquals(expected, SimilarServiceHelper.querySimilarListEachOther(Arrays.asList(1L, 2L, 3L)));
        assertEquals(Collections.emptyMap(), SimilarServiceHelper.querySimilarListEachOther(Arrays.asList(1L, 5L)));
    }
}
