/*
 * Login log record that extends the log center's AppLogInfo with an extension client name, which
 * the login log utilities fill in before sending.
 */
package kd.bos.login.utils.log;

import kd.bos.log.api.AppLogInfo;

/**
 * 登录日志
 */

public class LogInAppInfo extends AppLogInfo {

    //扩展客户端名称
    private String extendClientName;

    public String getExtendClientName() {
        return extendClientName;
    }

    public void setExtendClientName(String extendClientName) {
        this.extendClientName = extendClientName;
    }
}
