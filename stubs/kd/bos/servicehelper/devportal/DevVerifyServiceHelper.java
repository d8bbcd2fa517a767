// Stand-in for the platform's developer-portal check: setting "oem.env".
package kd.bos.servicehelper.devportal;

public class DevVerifyServiceHelper {

    public static boolean isOEMEnv() {
        return Boolean.getBoolean("oem.env");
    }
}
