/*
 * A plain mutable bean with one getter and one setter per field and no validation. Every field
 * starts as null, including thirdType, which is a boxed Long rather than a primitive.
 */
package kd.bos.login.utils.log;

import java.util.Date;

/**
 * 第三方授权日志，由 ThirdAppLogUtils 保存为 bos_log_thirdapp_auth 对象。
 */
public class ThirdAppLogInfo {

    private String corpid;
    private String agentid;
    private String opdesc;
    /**
     * The setter keeps the Date object it is given, not a copy, so later changes to that Date show
     * through the getter.
     */
    private Date optime;
    private String status;
    private String url;
    private String resourceId;
    /**
     * Because this is boxed, unboxing a null from getThirdType into a long throws
     * NullPointerException.
     */
    private Long thirdType;
    /**
     * Stored as free text like the other string fields; nothing here checks its format.
     */
    private String errorcode;

    public String getCorpid() {
        return corpid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getOpdesc() {
        return opdesc;
    }

    public void setOpdesc(String opdesc) {
        this.opdesc = opdesc;
    }

    public Date getOptime() {
        return optime;
    }

    public void setOptime(Date optime) {
        this.optime = optime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getThirdType() {
        return thirdType;
    }

    public void setThirdType(Long thirdType) {
        this.thirdType = thirdType;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
