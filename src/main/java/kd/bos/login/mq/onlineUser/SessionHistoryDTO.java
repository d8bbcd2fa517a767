/*
 * Message body for online-user login and logout events: it carries the encrypted session id,
 * client type, the two flags, their times and, for logins, the full MqSessionInfo. It has no
 * logic; the sender sets the values and the reader gets them back after JSON mapping.
 */
package kd.bos.login.mq.onlineUser;

import java.util.Date;

/**
 * 在线用户登录、登出消息，以 JSON 发送到 svc_onlineuser_queue
 */
public class SessionHistoryDTO {

    //加密后的会话id
    private String sessionId;
    //客户端类型
    private String type;
    /**
     * login and logout are separate booleans, both false by default; nothing here stops both or
     * neither being true, so readers should test the one they need.
     */
    private boolean login;
    private boolean logout;
    /**
     * Both times are null until set and are returned without copying.
     */
    private Date loginTime;
    private Date logoutTime;
    //登录消息才有
    private MqSessionInfo sessionInfo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public MqSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(MqSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
