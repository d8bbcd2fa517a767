// Stand-in for the platform's reverse-proxy helper.
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

public class RevProxyUtil {

    /** Parameter tenantCode, else header tenantCode, else null. */
    public static String getTenantCode(HttpServletRequest request) {
        String code = request.getParameter("tenantCode");
        return code != null ? code : request.getHeader("tenantCode");
    }

    /** scheme://host:port + context path + "/". */
    public static String getURLContextPath(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
    }
}
