package kd.bos.login.utils.sms;

import kd.bos.lang.Lang;

/**
 * 短信发送器；租户参数 login.sms.sender 可指定其实现类
 */
public interface SMSSender {

    boolean sendMessage(String phone, String message);

    boolean sendMessage(String phone, String message, String signature);

    /**
     * Sends a verification code; the sender builds the text from the code in the given language.
     */
    boolean sendMessage(String phone, String code, String signature, Lang lang);
}
