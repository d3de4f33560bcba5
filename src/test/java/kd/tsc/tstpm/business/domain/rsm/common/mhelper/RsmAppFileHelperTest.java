package kd.tsc.tstpm.business.domain.rsm.common.mhelper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class RsmAppFileHelperTest extends StoreTestBase {

    @Test
    void appFilesByIdAndByResume() {
        DynamicObject open = resume("Li Lei", "13900000001", "A");
        DynamicObject closed = resume("Han Mei", "13900000002", "B");
        long openId = open.getLong("appfile");
        long closedId = closed.getLong("appfile");
        assertEquals("Li Lei", RsmAppFileHelper.queryOneById(openId).getString("name"));
        assertEquals("B", RsmAppFileHelper.queryOneById(closedId, "id,filestatus").getString("filestatus"));
        assertNull(RsmAppFileHelper.queryOneById(404L));
        assertEquals(2, RsmAppFileHelper.queryByIds(Arrays.asList(openId, closedId, 404L)).length);
        assertEquals(1, RsmAppFileHelper.queryByIds(Arrays.asList(openId), "id,name").length);

        DynamicObject byResume = RsmAppFileHelper.findAppFileByRsmId(open.getLong("id"));
        assertEquals(openId, byResume.getLong("id"));
        assertEquals(open.getLong("delivery"), byResume.getLong("deliveryrec"));
        assertNull(RsmAppFileHelper.findAppFileByRsmId(404L));
        assertEquals(new HashSet<>(Arrays.asList(openId, closedId)), Arrays.stream(RsmAppFileHelper.findAppFileByRsmId(
                Arrays.asList(open.getLong("id"), closed.getLong("id")))).map(a -> a.getLong("id")).collect(Collectors.toSet()));

        assertTrue(RsmAppFileHelper.appFileIsInProcess(openId));
        assertFalse(RsmAppFileHelper.appFileIsInProcess(closedId));
        assertFalse(RsmAppFileHelper.appFileIsInProcess(save("tspr_appfile").getLong("id")));
        assertFalse(RsmAppFileHelper.appFileIsInProcess(404L));
    }
}
