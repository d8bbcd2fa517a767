// Stand-in for the platform's tracer.
package kd.bos.trace;

public class Tracer {

    public static TraceSpan create(String type, String name) {
        return new TraceSpan(type + "/" + name);
    }
}
