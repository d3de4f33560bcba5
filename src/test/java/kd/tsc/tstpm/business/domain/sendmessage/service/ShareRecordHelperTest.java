/*
 * Checks that ShareRecordHelper.queryShareRecord filters share records by sharer id and an
 * inclusive date window, returning only rows with send status "1". boids turns each result into a
 * sorted, comma-joined boid list, so the order of the rows does not matter.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class ShareRecordHelperTest extends StoreTestBase {
    private static final Date MAY_1 = new Date(1777593600000L);
    private static final Date MAY_10 = new Date(1778371200000L);

    @Test
    void queryShareRecordsBySharerAndDate() {
        save("tstpm_sharerecord", "boid", 11L, "sharerid", "1001", "sharedate", MAY_1, "sendstatus", "1");
        save("tstpm_sharerecord", "boid", 12L, "sharerid", "1001", "sharedate", MAY_10, "sendstatus", "1");
        // This record has the same sharer and date as boid 12 but status "0", so it never appears
        // in any result below.
        save("tstpm_sharerecord", "boid", 13L, "sharerid", "1001", "sharedate", MAY_10, "sendstatus", "0");
        save("tstpm_sharerecord", "boid", 14L, "sharerid", "1002", "sharedate", MAY_1, "sendstatus", "1");
        ShareRecordHelper helper = ShareRecordHelper.getInstance();
        assertEquals("11,12", boids(helper.queryShareRecord("1001", null, null)));
        // A start one millisecond after MAY_1 drops boid 11, so the start bound compares against
        // the exact instant.
        assertEquals("12", boids(helper.queryShareRecord("1001", new Date(MAY_1.getTime() + 1), null)));
        assertEquals("11", boids(helper.queryShareRecord("1001", null, MAY_1)));
        // An empty sharer id drops the sharer filter. Boids 11 and 14 come from two sharers, and
        // both fall inside a window from MAY_1 to MAY_1 with both ends inclusive.
        assertEquals("11,14", boids(helper.queryShareRecord("", MAY_1, MAY_1)));
        assertEquals("", boids(helper.queryShareRecord("1003", null, null)));
    }

    /**
     * An unknown sharer must give an empty array rather than null, since Arrays.stream here would
     * fail on null.
     */
    private static String boids(DynamicObject[] records) {
        return Arrays.stream(records).map(r -> r.getString("boid")).sorted().collect(Collectors.joining(","));
    }
}
