/*
 * Tests the resume language-ability service. A batch modify inserts rows without an id, updates
 * rows that have one, and stamps creator or modifier with the signed-in user; delete removes a
 * single row. Queries are scoped to one resume, so another resume's rows stay separate.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.row;
import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class ResumeLangAblServiceTest extends StoreTestBase {

    /**
     * Sorting the titles makes the assertions independent of query order.
     */
    private static List<String> titles(long rsmId) {
        return ResumeLangAblService.queryResumeLangAbl(rsmId).stream()
            .map(dy -> dy.getString("certificatetitle")).sorted().collect(Collectors.toList());
    }

    @Test
    void rowsWithAnIdAreUpdatedTheRestInsertedAndRowsCanBeDeleted() {
        long rsmId = save("tstpm_rsm", "fullname", "Li Lei").getLong("id");
        long otherRsmId = save("tstpm_rsm", "fullname", "Han Meimei").getLong("id");
        // Three inserts go in one call, one of them for another resume, so query scoping can be
        // checked later.
        ResumeLangAblService.modifyResumeLangAbl(rows(row("rsm", rsmId, "certificatetitle", "CET-4"),
            row("rsm", rsmId, "certificatetitle", "TOEFL"), row("rsm", otherRsmId, "certificatetitle", "JLPT")));
        DynamicObject cet = ResumeLangAblService.queryResumeLangAbl(rsmId).stream()
            .filter(dy -> "CET-4".equals(dy.getString("certificatetitle"))).findFirst().get();
        assertEquals(USER_ID, cet.getLong("creator_id"));

        // an id of 0 marks a new row, as a missing one does
        ResumeLangAblService.modifyResumeLangAbl(rows(row("id", cet.getLong("id"), "certificatetitle", "CET-6", "langcertscore", 550),
            row("id", 0L, "rsm", rsmId, "certificatetitle", "IELTS")));

        // CET-4 became CET-6 in place, IELTS was added and TOEFL was left untouched.
        assertEquals(Arrays.asList("CET-6", "IELTS", "TOEFL"), titles(rsmId));
        DynamicObject updated = ResumeLangAblService.queryResumeLangAbl(rsmId).stream()
            .filter(dy -> dy.getLong("id") == cet.getLong("id")).findFirst().get();
        assertEquals(550, updated.getBigDecimal("langcertscore").intValue());
        // The update row carried no rsm, yet the resume link is kept, so fields the row leaves out
        // keep their stored values.
        assertEquals(rsmId, updated.getLong("rsm_id"));
        assertEquals(USER_ID, updated.getLong("modifier_id"));

        ResumeLangAblService.deleteResumeLangAbl(cet.getLong("id"));
        assertEquals(Arrays.asList("IELTS", "TOEFL"), titles(rsmId));
        // Deleting by id removed only that row; the other resume's JLPT row is untouched.
        assertEquals(Arrays.asList("JLPT"), titles(otherRsmId));
    }
}
