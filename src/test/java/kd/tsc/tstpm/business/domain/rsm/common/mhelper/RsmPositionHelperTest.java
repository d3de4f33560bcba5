package kd.tsc.tstpm.business.domain.rsm.common.mhelper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class RsmPositionHelperTest extends StoreTestBase {

    @Test
    void positionsAndTheirCandidateCount() {
        DynamicObject java = save("tspr_position", "name", "Java", "number", "P1");
        DynamicObject go = save("tspr_position", "name", "Go", "number", "P2");
        for (int i = 0; i < 3; i++) {
            save("tspr_appfile", "position", java.getPkValue(), "filestatus", i == 0 ? "B" : "A");
        }
        assertEquals(3L, RsmPositionHelper.getCountBySinglePositionId(java.getLong("id")));
        assertEquals(0L, RsmPositionHelper.getCountBySinglePositionId(go.getLong("id")));
        assertEquals(0L, RsmPositionHelper.getCountBySinglePositionId(null));

        assertEquals(2, RsmPositionHelper.getPositionObjByPositionIds(Arrays.asList(java.getLong("id"),
                go.getLong("id"), 404L)).length);
        assertEquals("Go", RsmPositionHelper.queryOneById(go.getLong("id")).getString("name"));
        assertNull(RsmPositionHelper.queryOneById(0L));
        assertNull(RsmPositionHelper.queryOneById(null));
        assertEquals("P1", RsmPositionHelper.findPositions(Arrays.asList(java.getLong("id")), "id,number")[0]
                .getString("number"));
    }
}
