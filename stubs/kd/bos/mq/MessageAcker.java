// Stand-in for the host platform's MQ acknowledgement.
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    /** Refuses the message; it may be delivered again. */
    void deny(String messageId);

    /** Drops the message for good. */
    void discard(String messageId);
}
