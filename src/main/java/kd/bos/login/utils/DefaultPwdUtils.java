package kd.bos.login.utils;

/**
 * 账套级默认密码，存于设置项 &lt;accountId&gt;login_default_pwd（明文）
 */
public class DefaultPwdUtils {

    /**
     * @param key account id followed by "login_default_pwd"
     * @return the setting's value, or null when unset
     */
    public static String getDefaultPwd(String key) {
        return System.getProperty(key);
    }
}
