/*
 * Password-policy helpers used during login. isLocked loads the user's strategy and throws a login
 * error when the account is locked. verifyPSWStrategy turns a failed strength check into a
 * localized message, with an empty string meaning the password passes. The default password is
 * looked up from a per-account cached value, then from a tenant property stored encoded, then from
 * the default parameter, and getEncryptedUserDefaultPsw salts and encrypts the result.
 */
package kd.bos.login.utils;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.encrypt.Encrypters;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.login.user.DefaultParameterService;
import kd.bos.login.user.PswStrategyService;
import kd.bos.util.PasswordEncryptUtil;

public class PswStrategyUtils {

    public static final String SUCCESS = "success";

    /**
     * 检查锁定信息
     *
     * @throws KDException
     */
    public static Map<String, Object> isLocked(Account currentCenter, String userId) throws KDException {
        // userId must be a decimal number; anything else makes parseLong throw
        // NumberFormatException before any lookup.
        Map<String, Object> passwordStrategy = PswStrategyService.getPasswordStrategyByUserId(currentCenter, Long.parseLong(userId));
        Map<String, Object> lockedMap = PswStrategyService.isLocked(currentCenter, passwordStrategy, Long.parseLong(userId));
        // A result without an isLocked entry throws NullPointerException on unboxing.
        boolean isLocked = (Boolean) lockedMap.get("isLocked");
        //是否被锁定
        if (isLocked) {
            //抛出异常
            throw new KDException(LoginErrorCode.loginBizException, new Object[]{lockedMap.get("message")});
        }
        // Reached only when the user is not locked, so callers get the lock details for an
        // unlocked user.
        return lockedMap;
    }


    /**
     * 校验强弱密码
     */
    public static String verifyPSWStrategy(Account currentCenter, Long userId, String password) {

        String msg = "";
        Map<String, Object> verifyPSWStrategyResult = PswStrategyService.verifyPSWStrategy(currentCenter, userId, password);
        // A null result, a missing success entry or success true all leave msg empty; only an
        // explicit false produces the message.
        if (null != verifyPSWStrategyResult && null != verifyPSWStrategyResult.get(SUCCESS) && !((Boolean) verifyPSWStrategyResult.get(SUCCESS))) {

            msg = String.format(ResManager.loadKDString(
                    "当前密码不符合最新密码策略，请修改密码后重新登录。",
                    "LoginAction_26", "bos-login", new Object[0]), new Object[0]);

        }

        return msg;
    }


    /**
     * 获取当前用户的默认密码
     */
    public static String getUserDefaultPsw(String tenantId) {
        // The cache key joins the request's account id with login_default_pwd, for example account
        // 100 gives 100login_default_pwd; tenantId is not part of it, and a value found here is
        // returned without decoding.
        String defaultPwd = DefaultPwdUtils.getDefaultPwd(RequestContext.get().getAccountId() + "login_default_pwd");
        if (StringUtils.isNotEmpty(defaultPwd)) {
            return defaultPwd;
        }
        // 获取默认密码
        String defaultPsw = SystemPropertyUtils.getProptyByTenant("login_default_pwd", tenantId);

        // 获取默认密码是否是加密状态，解密
        if (StringUtils.isNotEmpty(defaultPsw)) {
            // The tenant property is stored encoded, so it is decoded before use; an empty
            // property falls back to the default_pwd parameter.
            defaultPsw = Encrypters.decode(defaultPsw);
        } else {
            defaultPsw = DefaultParameterService.getDefaultValueByKey("default_pwd");
        }
        return defaultPsw;
    }

    /**
     * 获取加密后的默认密码
     */
    public static String getEncryptedUserDefaultPsw(String tenantId) {
        String defaultPsw = getUserDefaultPsw(tenantId);
        // Always resolves the plain default first through getUserDefaultPsw, so the same lookup
        // order applies.
        return PasswordEncryptUtil.getEncryptePasswordWithSalt(defaultPsw);
    }


}
