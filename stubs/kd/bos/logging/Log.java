// Stand-in for the platform's logger interface.
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();
    void debug(String msg);
    void info(String msg);
    void info(String msg, Throwable t);
    void warn(String msg);
    void warn(Throwable t);
    void error(Throwable t);
    void error(String msg, Throwable t);
}
