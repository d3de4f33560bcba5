package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * 操作记录消息发送：把操作记录发布到操作记录队列，由操作记录中心消费入库。
 */
public class OprecordMQ {

    private static final Log LOG = LogFactory.getLog(OprecordMQ.class);

    private static final String REGION = "tsc";

    private static final String QUEUE = "tsc.tsrbs.oprecord_queue";

    private OprecordMQ() {
    }

    /**
     * Publishes the records as one message: a JSON array of the models. A model without an id gets
     * a new one first. An empty list publishes nothing.
     */
    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        for (OprecordMessageModel model : modelList) {
            if (model.getModelId() == null || model.getModelId() == 0L) {
                model.setModelId(ID.genLongId());
            }
        }
        String body = JSON.toJSONString(modelList);
        LOG.info("OprecordMQ.sendOpRecordChangeMessage.size:{}", modelList.size());
        MessagePublisher publisher = MQFactory.get().createSimplePublisher(REGION, QUEUE);
        try {
            publisher.publish(body);
        } finally {
            publisher.close();
        }
    }
}
