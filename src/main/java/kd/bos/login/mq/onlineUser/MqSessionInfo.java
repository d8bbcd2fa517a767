/*
 * Session part of an online-user message; SessionHistoryDTO holds one in login messages and it is
 * sent with it as JSON. It only carries values: nothing here checks or derives a field, so whoever
 * fills it must keep loginTime, expiredTime and datetime consistent. Ids, language and client are
 * plain strings, not the platform's typed values, so readers convert them themselves.
 */
package kd.bos.login.mq.onlineUser;

import java.util.Date;

/**
 * 在线用户消息中的会话信息
 */
public class MqSessionInfo {

    //加密后的会话id
    private String sessionId;
    /**
     * A String, so numeric user ids arrive as text; the same holds for orgId and loginOrg.
     */
    private String userid;
    private String username;
    private String userOpenid;
    private String userType;
    private String orgId;
    private String loginOrg;
    /**
     * Held as text, not as a Lang, so a reader must map it back before use.
     */
    private String language;
    /**
     * Text, unlike SessionParams, which keeps the client as a LoginClientEnum.
     */
    private String client;
    private String loginIp;
    private Date loginTime;
    //登录时间加会话超时
    private Date expiredTime;
    private Date createTime;
    private Date modifyTime;
    private String modifierId;
    private String yzjAppId;
    private String yzjAppTicket;
    private String accCompanyId;
    /**
     * Travels in every login message that carries this object, so any reader of the queue can see
     * it.
     */
    private String kdcsrfToken;
    private String api3rdAppId;
    private String api3rdAppNum;
    private String bizPartnerId;
    //当天日期，yyyyMMdd
    private Long datetime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserOpenid() {
        return userOpenid;
    }

    public void setUserOpenid(String userOpenid) {
        this.userOpenid = userOpenid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getLoginOrg() {
        return loginOrg;
    }

    public void setLoginOrg(String loginOrg) {
        this.loginOrg = loginOrg;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it changes this object;
     * the other Date getters do the same.
     */
    public Date getLoginTime() {
        return loginTime;
    }

    /**
     * Keeps the caller's Date object; changing it later also changes this field.
     */
    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Date expiredTime) {
        this.expiredTime = expiredTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public String getYzjAppId() {
        return yzjAppId;
    }

    public void setYzjAppId(String yzjAppId) {
        this.yzjAppId = yzjAppId;
    }

    public String getYzjAppTicket() {
        return yzjAppTicket;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }

    public String getAccCompanyId() {
        return accCompanyId;
    }

    public void setAccCompanyId(String accCompanyId) {
        this.accCompanyId = accCompanyId;
    }

    public String getKdcsrfToken() {
        return kdcsrfToken;
    }

    public void setKdcsrfToken(String kdcsrfToken) {
        this.kdcsrfToken = kdcsrfToken;
    }

    public String getApi3rdAppId() {
        return api3rdAppId;
    }

    public void setApi3rdAppId(String api3rdAppId) {
        this.api3rdAppId = api3rdAppId;
    }

    public String getApi3rdAppNum() {
        return api3rdAppNum;
    }

    public void setApi3rdAppNum(String api3rdAppNum) {
        this.api3rdAppNum = api3rdAppNum;
    }

    public String getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(String bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    /**
     * A Long that is null until set; unboxing it into a long then throws NullPointerException. It
     * is a plain eight-digit day number, not a timestamp, so compare it with numbers of the same
     * form, not with loginTime.
     */
    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }
}
