/*
 * Carries one log entry's details when no session exists. The six constructor values are final,
 * while admin and opName are optional and set afterwards through setters.
 */
package kd.bos.login.utils.log;

import kd.bos.dc.api.model.Account;

/**
 * 无会话时（如发送验证码）记录日志的参数
 */
public class AppLogParams {

    private final Account account;
    //手机号、邮箱或用户名
    private final String user;
    //验证方式，phone 为短信，其他为邮箱
    private final String type;
    //操作结果：true 为成功
    private final boolean result;
    private final String clientType;
    private final String ip;
    /**
     * False until setAdmin is called.
     */
    private boolean admin;
    /**
     * Null until setOpName is called, so readers have to handle its absence.
     */
    private String opName;

    /**
     * The values are stored as given, without checks; a null account or user is accepted here.
     */
    public AppLogParams(Account account, String user, String type, boolean result, String clientType, String ip) {
        this.account = account;
        this.user = user;
        this.type = type;
        this.result = result;
        this.clientType = clientType;
        this.ip = ip;
    }

    public Account getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public boolean isResult() {
        return result;
    }

    public String getClientType() {
        return clientType;
    }

    public String getIp() {
        return ip;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }
}
