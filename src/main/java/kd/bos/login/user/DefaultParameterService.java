package kd.bos.login.user;

import java.util.Optional;

import kd.bos.dc.api.model.Account;
import kd.bos.login.utils.DBUtils;
import kd.bos.login.utils.account.LoginAccountFactory;

/**
 * 系统参数默认值，读自当前账套的参数表 t_bas_defaultparam
 */
public class DefaultParameterService {

    /**
     * @return the value of the key in the account of the request context (else the default
     * account), or null when the key is not stored
     */
    public static String getDefaultValueByKey(String key) {
        Account account = LoginAccountFactory.createInstanceByRequestContext(Optional.empty()).getAccount();
        return (String) DBUtils.queryFirst(account, "SELECT fvalue FROM t_bas_defaultparam WHERE fkey = ?", key).get("fvalue");
    }
}
