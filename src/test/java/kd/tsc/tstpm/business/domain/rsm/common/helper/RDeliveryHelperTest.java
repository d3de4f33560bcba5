/*
 * Tests RDeliveryHelper's lookups of delivery records by id, by app file and by standard resume,
 * and its copy of an app file's delivery. resume() stores a resume with an app file and a delivery
 * whose fields are checked. RsmHelper.saveRsm then adds more resumes to the same app file.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;

class RDeliveryHelperTest extends StoreTestBase {

    @Test
    void deliveriesOfResumesAndAppFiles() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        // The resume's delivery has the channel and display flag set by resume(); the channel
        // number is compared as stored.
        DynamicObject delivery = RDeliveryHelper.getDeliveryById(rsm.getLong("delivery"));
        assertEquals(1180L, delivery.getLong("recruchnlnm"));
        assertTrue(delivery.getBoolean("isfiledisplay"));
        assertNull(RDeliveryHelper.getDeliveryById(404L));

        DynamicObject older = RDeliveryHelper.getStdRsmDeliverDelivery();
        // The older delivery is set one day before now (86,400,000 ms).
        older.set("applytime", new Date(System.currentTimeMillis() - 86_400_000L));
        older.set("recruchnlnm", 1010L);
        RDeliveryHelper.saveDelivery(older);
        // A null delivery is accepted without throwing.
        RDeliveryHelper.saveDelivery(null);
        DynamicObject second = row("tstpm_srrsm", "fullname", "Li Lei", "stdrsm", rsm.getLong("stdrsm"),
                "appfile", rsm.getLong("appfile"), "delivery", older.getPkValue(), "createtime", new Date(0L));
        RsmHelper.saveRsm(second);
        // A resume in the same app file with no delivery adds nothing to the list below.
        RsmHelper.saveRsm(row("tstpm_srrsm", "appfile", rsm.getLong("appfile"), "createtime", new Date(0L)));
        rsm.set("createtime", new Date());
        RsmHelper.saveRsm(rsm);
        // The app file's deliveries come back in this order: the first resume's delivery, then the
        // older one.
        assertArrayEquals(new Object[]{delivery.getPkValue(), older.getPkValue()}, Arrays.stream(
                RDeliveryHelper.getDeliveryListByAppFileId(rsm.getLong("appfile"))).map(DynamicObject::getPkValue).toArray());
        assertEquals(0, RDeliveryHelper.getDeliveryListByAppFileId(404L).length);

        // The latest delivery by standard resume carries over the channel and acquisition method,
        // with assignstatus "2" and the display flag off.
        DynamicObject last = RDeliveryHelper.getLastDeliveryByStdRsmId(rsm.getLong("stdrsm"));
        assertEquals(1180L, last.getLong("recruchnlnm"));
        assertEquals(1080L, last.getLong("resacqmthd"));
        assertEquals("2", last.getString("assignstatus"));
        assertFalse(last.getBoolean("isfiledisplay"));
        // The fields match, but no stored delivery has this object's id.
        assertNull(RDeliveryHelper.getDeliveryById(last.getLong("id")));
        // An unknown standard resume gives an empty delivery whose fields read 0, not null.
        assertEquals(0L, RDeliveryHelper.getLastDeliveryByStdRsmId(404L).getLong("recruchnlnm"));

        DynamicObject appFile = RsmAppFileHelper.queryOneById(rsm.getLong("appfile"));
        // The copy gets a new key, keeps the channel and takes an apply time from the last minute.
        DynamicObject copy = RDeliveryHelper.getNewDeliveryByAppFile(appFile);
        assertNotEquals(delivery.getPkValue(), copy.getPkValue());
        assertEquals(1180L, copy.getLong("recruchnlnm"));
        assertTrue(copy.getDate("applytime").after(new Date(System.currentTimeMillis() - 60_000L)));
        // A null app file, or one with no delivery, gives null.
        assertNull(RDeliveryHelper.getNewDeliveryByAppFile(null));
        assertNull(RDeliveryHelper.getNewDeliveryByAppFile(save("tspr_appfile", "filestatus", "A")));
    }
}
