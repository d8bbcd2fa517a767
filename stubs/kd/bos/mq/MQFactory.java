// Stand-in for the platform's message queue: keeps published messages per queue and logs them.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQFactory {
    private static final Logger LOG = LoggerFactory.getLogger(MQFactory.class);
    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /** Messages published to the queue so far, oldest first (live list; tests may clear it). */
    public static List<Object> getPublished(String queueName) {
        return QUEUES.computeIfAbsent(queueName, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public MessagePublisher createSimplePublisher(String appId, String queueName) {
        List<Object> queue = getPublished(queueName);
        return new MessagePublisher() {
            private boolean closed;

            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("publisher closed");
                }
                queue.add(message);
                LOG.info("mq {}/{}: {}", appId, queueName, message);
            }

            public void close() {
                closed = true;
            }
        };
    }
}
