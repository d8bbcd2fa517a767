// Stand-in for the platform's network address helper.
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

public class NetAddressUtils {

    public static String getRemoteHost(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
