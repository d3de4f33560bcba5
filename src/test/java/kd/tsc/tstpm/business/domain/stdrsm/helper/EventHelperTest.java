/*
 * Tests EventHelper against the test store. getHisEvent stores a new event row on each call, and
 * queryBoEvent finds the event linked to a resume for a given type.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class EventHelperTest extends StoreTestBase {

    @Test
    void eachVersionedSaveGetsANewEventThatIsFoundByTheResume() {
        DynamicObject event = EventHelper.getHisEvent(1L);
        DynamicObject stored = new HRBaseServiceHelper("tstpm_eventtpl").loadSingle(event.getLong("id"));
        // The four stored fields of the event, joined in this order, must read "1111".
        assertEquals("1111", stored.getString("eventtype") + stored.getString("executeway") + stored.getString("status")
            + stored.getString("eventbatchtype"));
        // A second call with the same resume id must give a different id, so one event is never
        // shared by two saves.
        assertNotEquals(event.getLong("id"), EventHelper.getHisEvent(1L).getLong("id"));

        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        // Each fixture resume gets its own relation of type "1", and a lookup with type "2"
        // returns null.
        DynamicObject relation = EventHelper.queryBoEvent(liLei, "1");
        assertEquals(liLei, relation.getLong("boid"));
        assertNotEquals(EventHelper.queryBoEvent(hanMei, "1").getLong("event"), relation.getLong("event"));
        assertNull(EventHelper.queryBoEvent(liLei, "2"));
    }
}
