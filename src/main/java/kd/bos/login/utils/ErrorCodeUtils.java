/*
 * Supplies localized login error messages by looking up keys in the bos-login resource group,
 * using the Chinese text as the default, and wraps a message in a SYS_Error code or KDException.
 */
package kd.bos.login.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ErrorCodeUtils {
    private static final String BOS_LOGIN = "bos-login";

    public static String getDBGetError() {
        return ResManager.loadKDString("无法获取租户数据库连接。", "ErrorMessage_2", BOS_LOGIN);
    }

    public static String getDBDriverError() {
        return ResManager.loadKDString("无法加载DBDriver。", "ErrorMessage_1", BOS_LOGIN);

    }

    public static String getDBIntralError() {
        return ResManager.loadKDString("数据库配置或表结构不正确，请联系系统管理员。", "ErrorMessage_0", BOS_LOGIN);

    }

    public static String getPasswordError() {
        return ResManager.loadKDString("用户名或密码错误。", "ErrorMessage_3", BOS_LOGIN);

    }

    public static String getSMSOverTimesError() {
        return ResManager.loadKDString("今日短信发送次数已达上限。", "ResetPasswordAction_0", BOS_LOGIN);

    }

    public static String getSlipSignerror() {
        // Returns only the localized label meaning "reason:", not a full error message; no reason
        // text is appended here.
        return ResManager.loadKDString("原因:", "LoginUtils_0", BOS_LOGIN);

    }

    public static ErrorCode getSystemErrorCode(String message) {
        return new ErrorCode("SYS_Error", message);
    }

    public static KDException getSystemKDException(String message) {
        // The message travels only inside the ErrorCode; the exception's second constructor
        // argument is an empty string.
        return new KDException(new ErrorCode("SYS_Error",message), "");
    }

}
