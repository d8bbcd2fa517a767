// Stand-in for the platform's message queue publisher.
package kd.bos.mq;

public interface MessagePublisher {
    void publish(Object message);
    void close();
}
