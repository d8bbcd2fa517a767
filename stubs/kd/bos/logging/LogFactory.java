// Stand-in for the platform's logger factory: loggers over slf4j.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger l = LoggerFactory.getLogger(clazz);
        return new Log() {
            public boolean isDebugEnabled() { return l.isDebugEnabled(); }
            public void debug(String msg) { l.debug(msg); }
            public void info(String msg) { l.info(msg); }
            public void info(String msg, Throwable t) { l.info(msg, t); }
            public void warn(String msg) { l.warn(msg); }
            public void warn(Throwable t) { l.warn(String.valueOf(t), t); }
            public void error(Throwable t) { l.error(String.valueOf(t), t); }
            public void error(String msg, Throwable t) { l.error(msg, t); }
        };
    }
}
