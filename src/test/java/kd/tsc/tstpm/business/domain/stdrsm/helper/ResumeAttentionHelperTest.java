/*
 * Tests ResumeAttentionHelper on tstpm_attention rows, each recording that a creator user follows
 * a resume under a type. Checks, listing and removal only see rows of the current user USER_ID. A
 * merge moves the followers of one resume onto another. rows() reads the table back in stored
 * order to show which rows survived and where they point.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class ResumeAttentionHelperTest extends StoreTestBase {
    private static final long OTHER_USER = 1002L;

    /**
     * Saves an attention row directly instead of going through the helper, so rows of a user other
     * than the current one can be made.
     */
    private static void follow(long userId, long stdRsmId, String type) {
        save("tstpm_attention", "creator", userId, "attresume", stdRsmId, "attresumetype", type);
    }

    /** The attention rows as "user>resume/type", in stored order. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("tstpm_attention").query(new QFilter[0])) {
            rows.add(row.getLong("creator.id") + ">" + row.getLong("attresume") + "/" + row.getString("attresumetype"));
        }
        return rows;
    }

    @Test
    void theCurrentUserFollowsAndUnfollowsCandidates() {
        // creator is a user reference (read back as creator.id), so the second user is stored
        // first.
        save("bos_user", "id", OTHER_USER, "name", "Other");
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        follow(USER_ID, liLei, "0");
        follow(USER_ID, hanMei, "1");
        follow(OTHER_USER, hanMei, "0");

        assertTrue(ResumeAttentionHelper.isAttention(liLei, "0"));
        // The current user follows this resume only under type "1", and the other user's type "0"
        // row does not count for the current user.
        assertFalse(ResumeAttentionHelper.isAttention(hanMei, "0"));
        assertTrue(ResumeAttentionHelper.isAttention(hanMei, "1"));
        assertEquals(Collections.singletonList(liLei), ResumeAttentionHelper.getMyAttention("0"));
        assertEquals(Collections.singleton(liLei),
            ResumeAttentionHelper.queryAttentionList(Arrays.asList(liLei, hanMei), "0").keySet());

        // Removing type "0" for both resumes deletes only the current user's type "0" row; the
        // type "1" row and the other user's row remain.
        ResumeAttentionHelper.remAttention(Arrays.asList(liLei, hanMei), "0");
        assertEquals(Arrays.asList(USER_ID + ">" + hanMei + "/1", OTHER_USER + ">" + hanMei + "/0"), rows());
    }

    @Test
    void aMergeMovesEveryFollowerOnceToTheKeptCandidate() {
        save("bos_user", "id", OTHER_USER, "name", "Other");
        long from = resume("Li Lei", "139", "1");
        long to = resume("Li Lei", "139", "1");
        long unfollowed = resume("Han Mei", "138", "1");
        follow(USER_ID, from, "0");
        follow(OTHER_USER, from, "0");
        follow(OTHER_USER, to, "0");
        follow(USER_ID, from, "1");

        // The current user's type "0" row moves to the kept resume. The other user already
        // followed it, so ends with a single row. The type "1" row stays on the source. The second
        // call, for a resume nobody follows, changes nothing.
        ResumeAttentionHelper.updateMyAttention(load(from), load(to));
        ResumeAttentionHelper.updateMyAttention(load(unfollowed), load(to));

        assertEquals(Arrays.asList(USER_ID + ">" + to + "/0", OTHER_USER + ">" + to + "/0", USER_ID + ">" + from + "/1"), rows());
    }
}
