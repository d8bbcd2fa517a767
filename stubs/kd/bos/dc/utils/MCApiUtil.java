// Stand-in for the platform's management-center API switch: setting "mc.auth.login".
package kd.bos.dc.utils;

public class MCApiUtil {

    public static boolean enableMcAuthLogin() {
        return Boolean.getBoolean("mc.auth.login");
    }
}
