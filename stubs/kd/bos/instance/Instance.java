// Stand-in for the platform's instance info: setting "cluster.name", default "local".
package kd.bos.instance;

public class Instance {

    public static String getClusterName() {
        return System.getProperty("cluster.name", "local");
    }
}
