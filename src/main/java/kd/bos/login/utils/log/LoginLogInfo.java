/*
 * Plain data holder for one login-related log entry before it is converted into the log center
 * format. The login log utilities fill it with user and org ids, module and operation texts, their
 * resource keys, client type, IP and app type, then read those fields back to build the final
 * record. It holds fields only and performs no checks, so any value, including null, is stored and
 * returned exactly as set.
 */
package kd.bos.login.utils.log;

import kd.bos.login.LoginClientEnum;

/**
 * 登录日志对象
 */

public class LoginLogInfo {

    //用户id（会话存储）
    private String userid;

    //组织id（会话存储）
    private String orgid;

    //模块名称（通过 ResManager.loadKDString 加载）
    private String modulName;

    //操作名称（通过 ResManager.loadKDString 加载）
    private String operationName;

    //模块资源文本定位描述
    private String resourceLocationModule;

    //操作文本资源文本定位描述
    private String resourceLocationOperation;

    //客户端类型
    private LoginClientEnum clientEnum;

    //客户端IP
    private String ip;

    //业务应用id
    private String bizAppId;

    //业务对象标识
    private String bizObjId;

    //日志操作名称
    private String opName;

    //操作描述
    private String message;

    /**
     * Third-party application type; when non-empty, the converter upper-cases it and uses it to
     * look up a localized extension client name instead of deriving one from the client enum.
     */
    private String appType;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * No-argument constructor leaves every field null, so callers set each value through the
     * setters.
     */
    public LoginLogInfo() {
    }

    /**
     * Sets only the four identifying values; client, IP, resource keys and app type stay null
     * until set separately. User and org ids are kept as strings and are parsed to numbers only
     * during conversion.
     */
    public LoginLogInfo(String userid, String orgid, String modulName, String operationName) {
        this.userid = userid;
        this.orgid = orgid;
        this.modulName = modulName;
        this.operationName = operationName;
    }

    /**
     * User id as a string; a guest id or the literal "0" causes the entry to be skipped when it is
     * logged.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getModulName() {
        return modulName;
    }

    public void setModulName(String modulName) {
        this.modulName = modulName;
    }

    /**
     * Operation text serves as the default wording when its resource key is looked up during
     * conversion.
     */
    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getResourceLocationModule() {
        return resourceLocationModule;
    }

    public void setResourceLocationModule(String resourceLocationModule) {
        this.resourceLocationModule = resourceLocationModule;
    }

    public String getResourceLocationOperation() {
        return resourceLocationOperation;
    }

    public void setResourceLocationOperation(String resourceLocationOperation) {
        this.resourceLocationOperation = resourceLocationOperation;
    }

    /**
     * Client enum; a null value yields an empty client type and client name in the converted log
     * record.
     */
    public LoginClientEnum getClientEnum() {
        return clientEnum;
    }

    public void setClientEnum(LoginClientEnum clientEnum) {
        this.clientEnum = clientEnum;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizObjId() {
        return bizObjId;
    }

    public void setBizObjId(String bizObjId) {
        this.bizObjId = bizObjId;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
