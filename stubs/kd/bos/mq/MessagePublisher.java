// Stand-in for the host platform's MQ publisher.
package kd.bos.mq;

public interface MessagePublisher extends AutoCloseable {
    void publish(Object message);

    @Override
    void close();
}
