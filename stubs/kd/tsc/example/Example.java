// The start: does the host's part for the labour-relation job. It creates a standard resume, publishes a
// labour-relation message for it on the consumer's queue, and prints what the store then holds.
// Usage: Example <fullname> <laborrelstatus> <laborreltime yyyy-MM-dd> [application id]
package kd.tsc.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

public class Example {
    static final String QUEUE = "tsc.tstpm.laborrelstatus_queue";

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: Example <fullname> <laborrelstatus> <laborreltime yyyy-MM-dd> [application id]");
            System.exit(2);
        }
        Host.start();
        DynamicObject stdRsm = BaseHelper.createDynamicObject("tstpm_stdrsm");
        stdRsm.set("fullname", args[0]);
        BaseHelper.insert(stdRsm, "tstpm_stdrsm");

        Map<String, Object> message = new HashMap<>();
        message.put("stdrsm", stdRsm.getLong("id"));
        message.put("laborrelstatus", args[1]);
        message.put("laborreltime", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(args[2]));
        message.put("application", args.length > 3 ? Long.valueOf(args[3]) : null);
        try (MessagePublisher publisher = MQFactory.get().createSimplePublisher("tsc", QUEUE)) {
            publisher.publish(message);
        }

        List<MQFactory.Message> published = MQFactory.get().getMessages(QUEUE);
        System.out.println("message " + published.get(published.size() - 1).getStatus() + ": " + message);
        System.out.println("stored resume: " + BaseHelper.selectById(stdRsm.getLong("id"), "tstpm_stdrsm"));
        for (DynamicObject status : new HRBaseServiceHelper("tstpm_laborrelstatus")
                .query(new QFilter("stdrsm", "=", stdRsm.getLong("id")).toArray())) {
            System.out.println("status record: " + status);
        }
    }
}
