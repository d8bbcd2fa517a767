package kd.bos.login.user;


import kd.bos.dc.api.model.Account;
import kd.bos.login.utils.DBUtils;

/**
 * 短信配置
 */
public class SmsService {

    /**
     * @return the account's SMS configuration as JSON text (key "signature" holds JSON keyed by
     * language name), or null when none is stored
     */
    public static String getSmsConfig(Account account) {
        return (String) DBUtils.queryFirst(account, "SELECT fconfig FROM t_sms_config ORDER BY fid").get("fconfig");
    }
}
