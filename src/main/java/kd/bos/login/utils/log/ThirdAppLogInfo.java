package kd.bos.login.utils.log;

import java.util.Date;

/**
 * 第三方授权日志，由 ThirdAppLogUtils 保存为 bos_log_thirdapp_auth 对象。
 * Corp id, agent id, third type and error code are not known when the entry is wrapped from an
 * exception, so their getters answer null.
 */
public class ThirdAppLogInfo {

    private String opdesc;
    private Date optime;
    private String status;
    private String url;
    private String resourceId;

    public String getCorpid() {
        return null;
    }

    public String getAgentid() {
        return null;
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
        return null;
    }

    public String getErrorcode() {
        return null;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
