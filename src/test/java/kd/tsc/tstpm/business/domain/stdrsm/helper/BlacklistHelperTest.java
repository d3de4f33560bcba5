/*
 * Tests BlacklistHelper and BlacklistDataHelper over saved standard resumes and tstpm_blacklist
 * records. showBlacklistDetail opens the detail page modally for a resume with data status "2",
 * and otherwise leaves a tip notification. loadSingle returns the newest record by create time,
 * for one resume or for a list. getBlackListDys keeps the resumes that are still on the list.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tsc.tstpm.StoreTestBase;

class BlacklistHelperTest extends StoreTestBase {

    private static FormView view() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_srrsm");
        return new FormView(parameter);
    }

    /**
     * One blacklist record for the resume. Create and modify times are both set to the given
     * millisecond value, which orders the records.
     */
    private static void record(long stdRsmId, String opType, String reason, long time) {
        save("tstpm_blacklist", "objid", stdRsmId, "opertype", opType, "blareason", reason, "addsource", "1",
            "createtime", new Date(time), "modifytime", new Date(time));
    }

    @Test
    void theBlacklistDetailOpensOnlyForACandidateStillOnTheBlacklist() {
        long blacklisted = resume("Li Lei", "139", "2");
        long effecting = resume("Han Mei", "138", "1");

        FormView view = view();
        BlacklistHelper.showBlacklistDetail(blacklisted, view);
        // Data status "1" is not blacklisted, so no form opens and a tipNotification record is
        // left instead.
        BlacklistHelper.showBlacklistDetail(effecting, view);

        assertEquals(1, view.getShownForms().size());
        FormShowParameter detail = view.getShownForms().get(0);
        assertEquals("tstpm_blacklistdetail", detail.getFormId());
        assertEquals(blacklisted, detail.getCustomParam("stdrsm.id"));
        assertEquals(ShowType.Modal, detail.getOpenStyle().getShowType());
        assertEquals(1, view.getRecords("tipNotification").size());
        assertTrue(BlacklistHelper.isBlacklist(blacklisted));
    }

    @Test
    void theLatestRecordOfAGroupIsLoadedAndTheOddOnesAreStillOnTheList() {
        long liLei = resume("Li Lei", "139", "2");
        long hanMei = resume("Han Mei", "138", "1");
        long wangWu = resume("Wang Wu", "137", "2");
        record(liLei, "1", "first", 1_000L);
        record(liLei, "2", "cleared", 2_000L);
        record(liLei, "1", "again", 3_000L);
        record(hanMei, "1", "once", 1_000L);
        record(hanMei, "2", "undone", 2_000L);
        record(wangWu, "1", "late", 5_000L);

        // Of liLei's three records, the one at 3,000 ms is the newest.
        assertEquals("again", BlacklistDataHelper.loadSingle(liLei).getString("blareason"));
        // Across a list, the newest record of all the resumes wins: wangWu's at 5,000 ms beats
        // liLei's at 3,000 ms.
        assertEquals("late", BlacklistDataHelper.loadSingle(Arrays.asList(liLei, wangWu)).getString("blareason"));
        // A resume with no blacklist records gives null.
        assertNull(BlacklistDataHelper.loadSingle(resume("Zhao Liu", "136", "1")));
        // liLei (three records, the last of type "1") and wangWu (one record) stay on the list, in
        // the order given. hanMei's two records end with type "2", so that resume drops out.
        assertEquals(Arrays.asList(liLei, wangWu), BlacklistDataHelper.getBlackListDys(Arrays.asList(liLei, hanMei, wangWu)));
        assertEquals(Collections.emptyList(), BlacklistDataHelper.getBlackListDys(Collections.singletonList(hanMei)));
    }
}
