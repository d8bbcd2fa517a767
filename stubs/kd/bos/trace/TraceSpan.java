// Stand-in for the platform's trace span: collects tags and logs them with the duration on close.
package kd.bos.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceSpan implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(TraceSpan.class);
    private final String name;
    private final long start = System.nanoTime();
    private final Map<String, String> tags = new LinkedHashMap<>();

    TraceSpan(String name) {
        this.name = name;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public void close() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("trace {} {}us {}", name, (System.nanoTime() - start) / 1000, tags);
        }
    }
}
