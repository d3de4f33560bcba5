/*
 * Consumes a queue message whose body is a map, records a new labor relation status row from it
 * and copies the same status onto the referenced resume. onMessage logs the body, runs the
 * handling and then acknowledges the key. The handler first fills and inserts the status row, then
 * loads the resume by the message's stdrsm id, sets its laborrelstatus and updates it.
 */
package kd.tsc.tstpm.business.domain.mq.consumer;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tstpm.business.domain.laborrelstatus.LaborRelStatusHelper;

public class LaborRelStatusConsumer implements MessageConsumer {
    private static final Log log = LogFactory.getLog(LaborRelStatusConsumer.class);

    @Override
    public void onMessage(Object body, String key, boolean retry, MessageAcker acker) {
        log.info("LaborRelStatusConsumer.onMessage.body:{}", body.toString());

        try{
            // The body must be a Map; any other type fails this cast with a ClassCastException,
            // which the first catch turns into a discard.
            laborRelStatusHandle((Map<String, Object>) body);

            log.info("LaborRelStatusConsumer.onMessage.end");

            acker.ack(key);
        }
        catch (RuntimeException e) {
            acker.discard(key);
            log.error("LaborRelStatusConsumer.onMessage",e);
        }
        catch (Exception e){
            // Checked exceptions lead to deny instead of discard.
            acker.deny(key);
        }
    }

    private void laborRelStatusHandle(Map<String, Object> map){
        log.info("LaborRelStatusConsumer.laborRelStatusHandle map -> {}", JSONObject.toJSONString(map));
        DynamicObject laborRelStatus = LaborRelStatusHelper.generateLaborRelStatus();
        laborRelStatusHandle(laborRelStatus, map);
        log.info("laborRelStatusHandle map -> {}", JSONObject.toJSONString(map));
        LaborRelStatusHelper.insertLaborRelStatus(laborRelStatus);

        // The stdrsm value must be a Long; an Integer or String here fails the cast and the
        // message is discarded.
        DynamicObject stdRsm = LaborRelStatusHelper.selectStdRsmById((Long)map.get("stdrsm"));
        log.info("stdRsm id is -> {}", stdRsm.getLong("id"));
        stdRsmHandle(stdRsm, map);
        LaborRelStatusHelper.updateStdRsm(stdRsm);
    }

    private void stdRsmHandle(DynamicObject stdRsm, Map<String, Object> map){
        stdRsm.set("laborrelstatus", map.get("laborrelstatus"));
    }

    /**
     * Copies the four message fields as they are, so a key missing from the map sets that field to
     * null.
     */
    private void laborRelStatusHandle(DynamicObject laborRelStatus, Map<String, Object> map){
        laborRelStatus.set("laborrelstatus", map.get("laborrelstatus"));
        laborRelStatus.set("laborreltime", map.get("laborreltime"));
        laborRelStatus.set("application", map.get("application"));
        laborRelStatus.set("stdrsm", map.get("stdrsm"));
    }
}
