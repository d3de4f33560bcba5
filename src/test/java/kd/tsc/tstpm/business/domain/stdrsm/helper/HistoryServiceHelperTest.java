/*
 * Checks how resume history is written and read. IHisModelService saves or edits rows of the
 * resume and of its education entity under an event from EventHelper. HistoryServiceHelper returns
 * the version rows of a resume and the rows of any entity bound to one version id. The first test
 * builds three versions and maps them into the history entry table. The second checks that an
 * empty batch stores nothing, and that a single update reaches every stored row of one resume and
 * no other.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.IHisModelService;

class HistoryServiceHelperTest extends StoreTestBase {
    /**
     * The service is built for the resume entity, but the tests also pass it education rows, each
     * batch built for its own entity by rows.
     */
    private final IHisModelService hisModel = new IHisModelService("tstpm_stdrsm");

    private static DynamicObject education(String school) {
        DynamicObject row = new HRBaseServiceHelper("tstpm_stdeduexp").generateEmptyDynamicObject();
        row.set("othschname", school);
        return row;
    }

    /** A new version of the resume with the new name and phone, and its education rows. */
    private void edit(long stdRsmId, String fullname, String phone, DynamicObject... educations) {
        // Loads the current row, changes its name and phone, then submits it and the education
        // rows as two batches; an empty educations array gives an empty second batch.
        DynamicObject next = load(stdRsmId);
        next.set("fullname", fullname);
        next.set("phone", phone);
        // The same event goes to both batches, and that is how the education rows land on the
        // version made by the first call, as the reads of versions[1] show.
        DynamicObject event = EventHelper.getHisEvent(stdRsmId);
        hisModel.batchEditHistory(rows("tstpm_stdrsm", next), stdRsmId, event);
        hisModel.batchEditHistory(rows("tstpm_stdeduexp", educations), stdRsmId, event);
    }

    @Test
    void everyEditKeepsAVersionWithItsOwnRows() {
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        // This row is saved before any edit, so it belongs to the first version: versions[0] later
        // reads "First School".
        hisModel.batchSaveHistory(rows("tstpm_stdeduexp", education("First School")), liLei, EventHelper.getHisEvent(liLei));
        edit(liLei, "Li Lei", "150", education("Second School"));
        edit(liLei, "Lei Li", "151", education("Third School"));
        edit(hanMei, "Han Meimei", "152");

        DynamicObject[] versions = HistoryServiceHelper.getStdRsmHisDys(liLei);
        // Versions come back oldest first: phone 139 from the fixture, then 150 and 151 from the
        // two edits.
        assertEquals(Arrays.asList("139", "150", "151"), Arrays.stream(versions).map(v -> v.getString("phone")).collect(Collectors.toList()));
        DynamicObject current = load(liLei);
        assertEquals("Lei Li", current.getString("fullname"));
        // The current row's sourcevid points at the newest version, versions[2].
        assertEquals(versions[2].getLong("id"), current.getLong("sourcevid"));
        assertEquals("150", HistoryServiceHelper.getStdRsmHis("tstpm_stdrsm", versions[1].getLong("id"))[0].getString("phone"));
        assertEquals("Second School", HistoryServiceHelper.getStdRsmHis("tstpm_stdeduexp", versions[1].getLong("id"))[0].getString("othschname"));
        assertEquals("First School", HistoryServiceHelper.getStdRsmHis("tstpm_stdeduexp", versions[0].getLong("id"))[0].getString("othschname"));
        // The other resume has its first version plus one edit, two in all, so its edit did not
        // reach the first resume's history.
        assertEquals(2, HistoryServiceHelper.getStdRsmHisDys(hanMei).length);

        // The table lists versions newest first. Row 0 is v3, with the latest name and phone and
        // the resume id. Row 2 is v1, with the id and createtime of versions[0].
        TableValueSetter table = StdRsmBusiAppHelper.getStdRsmHisEntryData(versions);
        assertEquals(3, table.getCount());
        assertEquals("v3|Lei Li|151|" + liLei, table.get("version", 0) + "|" + table.get("fullname", 0) + "|"
            + table.get("phone", 0) + "|" + table.get("stdrsm", 0));
        assertEquals("v1", table.get("version", 2));
        assertEquals(versions[0].getLong("id"), table.get("vid", 2));
        assertEquals(versions[0].getDate("createtime"), table.get("operatedate", 2));
    }

    @Test
    void anEmptyCollectionSavesNothingAndTheCurrentValuesReachEveryRowOfTheResume() {
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        edit(liLei, "Li Lei", "150");
        // Counts the education rows before the empty batch, so the count afterwards can show that
        // nothing was added.
        int stored = new HRBaseServiceHelper("tstpm_stdeduexp").query(new QFilter[0]).length;

        hisModel.batchSaveHistory(rows("tstpm_stdeduexp"), liLei, EventHelper.getHisEvent(liLei));
        HistoryServiceHelper.singleUpdateHisStdRsm(liLei, Collections.singletonMap("email", "li@example.com"));

        assertEquals(stored, new HRBaseServiceHelper("tstpm_stdeduexp").query(new QFilter[0]).length);
        // Every row whose boid is the resume (the current row and its version rows) must carry the
        // new email, while the other resume's email stays empty.
        for (DynamicObject row : new HRBaseServiceHelper("tstpm_stdrsm").query(new QFilter("boid", "=", liLei).toArray())) {
            assertEquals("li@example.com", row.getString("email"));
        }
        assertTrue(load(hanMei).getString("email").isEmpty());
    }
}
