/*
 * Immutable holder of the client type, IP and third-party app type taken when a session is created
 * and passed to login logging; the constructor checks nothing, so any field may be null.
 */
package kd.bos.login.service.session.dto;

import kd.bos.login.LoginClientEnum;

/**
 * 会话创建时的客户端参数，供登录日志使用
 */
public class SessionParams {

    private final LoginClientEnum clientEnum;
    private final String ip;
    //第三方应用类别，如 DD，为空时按客户端类型记录
    private final String appType;

    public SessionParams(LoginClientEnum clientEnum, String ip, String appType) {
        this.clientEnum = clientEnum;
        this.ip = ip;
        this.appType = appType;
    }

    public LoginClientEnum getClientEnum() {
        return clientEnum;
    }

    public String getIP() {
        return ip;
    }

    public String getAppType() {
        return appType;
    }
}
