package kd.bos.login.thirdapps;

/**
 * Basic-auth entry of a third-party app (t_open_3rdapps_basicauth): its sign code and the user the
 * app acts for, null when none.
 */
public class BaseAuthInfo {
    private Long agentUserId;
    private long thirdId;
    private String signCode;
    private String thirdNumber;

    public Long getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(Long agentUserId) {
        this.agentUserId = agentUserId;
    }

    public long getThirdId() {
        return thirdId;
    }

    public void setThirdId(long thirdId) {
        this.thirdId = thirdId;
    }

    public String getSignCode() {
        return signCode;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }

    public String getThirdNumber() {
        return thirdNumber;
    }

    public void setThirdNumber(String thirdNumber) {
        this.thirdNumber = thirdNumber;
    }
}
