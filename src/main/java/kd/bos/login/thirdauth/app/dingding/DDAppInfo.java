package kd.bos.login.thirdauth.app.dingding;

/**
 * The DingTalk app of an account: its app key and secret.
 */
public class DDAppInfo {
    private final String appkey;
    private final String appsecret;

    public DDAppInfo(String appkey, String appsecret) {
        this.appkey = appkey;
        this.appsecret = appsecret;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }
}
