/*
 * Tests the labor-relation status queue consumer by publishing messages on its queue. It checks
 * the record written to tstpm_laborrelstatus and the status copied onto the standard resume. A
 * message for an existing resume is acknowledged and both writes happen; one for an unknown resume
 * id is discarded.
 */
package kd.tsc.tstpm.business.domain.mq.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class LaborRelStatusConsumerTest extends StoreTestBase {
    private static final String QUEUE = "tsc.tstpm.laborrelstatus_queue";
    private final HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tstpm_stdrsm");
    private final HRBaseServiceHelper statusHelper = new HRBaseServiceHelper("tstpm_laborrelstatus");

    /**
     * The publisher is closed by try-with-resources; the result is the status of the newest
     * message on the queue, which the tests compare with "ack" or "discard".
     */
    private String publish(Map<String, Object> body) {
        try (MessagePublisher publisher = MQFactory.get().createSimplePublisher("tsc", QUEUE)) {
            publisher.publish(body);
        }
        List<MQFactory.Message> messages = MQFactory.get().getMessages(QUEUE);
        return messages.get(messages.size() - 1).getStatus();
    }

    private Map<String, Object> message(long stdRsmId, String status, Date time) {
        Map<String, Object> body = new HashMap<>();
        body.put("stdrsm", stdRsmId);
        body.put("laborrelstatus", status);
        body.put("laborreltime", time);
        // An application of 0 is stored as given, as the first test checks.
        body.put("application", 0L);
        return body;
    }

    @Test
    void statusMessageIsRecordedAndCopiedOntoTheResume() {
        DynamicObject stdRsm = stdRsmHelper.generateEmptyDynamicObject();
        stdRsm.set("fullname", "Li Lei");
        stdRsmHelper.saveOne(stdRsm);
        // A fixed instant lets the stored date be compared for exact equality.
        Date time = new Date(1_700_000_000_000L);

        assertEquals("ack", publish(message(stdRsm.getLong("id"), "2", time)));

        DynamicObject[] records = statusHelper.query(new QFilter("stdrsm", "=", stdRsm.getLong("id")).toArray());
        assertEquals(1, records.length);
        assertEquals("2", records[0].getString("laborrelstatus"));
        assertEquals(time, records[0].getDate("laborreltime"));
        assertEquals(stdRsm.getLong("id"), records[0].getLong("stdrsm"));
        assertEquals(0L, records[0].getLong("application"));
        // Reloading the resume shows the status was written to tstpm_stdrsm as well as to the
        // status entity.
        assertEquals("2", stdRsmHelper.loadSingle(stdRsm.getLong("id")).getString("laborrelstatus"));
    }

    @Test
    void messageForAMissingResumeIsDiscarded() {
        assertEquals("discard", publish(message(42L, "1", new Date())));
        // the code inserts the status record before it looks the resume up
        assertEquals(1, statusHelper.query(new QFilter[0]).length);
        // No resume is created for the unknown id 42.
        assertEquals(0, stdRsmHelper.query(new QFilter[0]).length);
    }
}
