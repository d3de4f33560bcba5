// Stand-in for the host platform's MQ: in-memory queues. A consumer bound to a queue in the module's
// mqconfig.properties (queue=consumer class) gets each message as it is published; what was published,
// and how its consumer answered, can be read back.
package kd.bos.mq;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final Map<String, List<Message>> queues = new ConcurrentHashMap<>();
    private final Properties bindings = new Properties();

    /** A published message, and its consumer's answer: "ack", "deny", "discard", or null when unanswered. */
    public static class Message {
        private final String id;
        private final Object body;
        private volatile String status;

        Message(String id, Object body) {
            this.id = id;
            this.body = body;
        }

        public String getId() {
            return id;
        }

        public Object getBody() {
            return body;
        }

        public String getStatus() {
            return status;
        }
    }

    private MQFactory() {
        try {
            Enumeration<URL> files = MQFactory.class.getClassLoader().getResources("mqconfig.properties");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    bindings.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read MQ bindings", e);
        }
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            @Override
            public void publish(Object body) {
                // Delivery runs at once on the publisher's thread, so the consumer has answered
                // before publish returns; the platform's MQ hands messages to consumers
                // asynchronously, and the region argument is ignored here.
                deliver(queue, body);
            }

            @Override
            public void close() {
                // nothing held
            }
        };
    }

    /** The messages published on a queue, oldest first. */
    public List<Message> getMessages(String queue) {
        return Collections.unmodifiableList(queues.getOrDefault(queue, Collections.emptyList()));
    }

    private void deliver(String queue, Object body) {
        Message message = new Message(queue + "#" + NEXT_ID.incrementAndGet(), body);
        queues.computeIfAbsent(queue, key -> Collections.synchronizedList(new ArrayList<>())).add(message);
        String consumerClass = bindings.getProperty(queue);
        if (consumerClass == null) {
            return;
        }
        MessageConsumer consumer;
        try {
            consumer = (MessageConsumer) Class.forName(consumerClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start consumer " + consumerClass, e);
        }
        // The resend flag is always false, and a denied message is only marked, never delivered
        // again, unlike the platform, which can redeliver refused messages.
        consumer.onMessage(body, message.id, false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                message.status = "ack";
            }

            @Override
            public void deny(String messageId) {
                message.status = "deny";
            }

            @Override
            public void discard(String messageId) {
                message.status = "discard";
            }
        });
    }
}
