/*
 * Sends login SMS messages and supplies their settings. Timeout and code length come from JVM
 * system properties with defaults, message text comes from a property template or a localized
 * default, and a per-language signature is parsed from the account's JSON SMS config. The main
 * sendMessage picks a sender bean named by a tenant property. It falls back to KDSMSSender, and to
 * that sender's older phone-and-message call when a tenant property asks for it.
 */
package kd.bos.login.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.user.SmsService;
import kd.bos.login.utils.sms.SMSSender;
import kd.bos.login.utils.sms.impl.KDSMSSender;

public class MessageUtils {
	
	private static final String BOS_LOGIN = "bos-login";
	private static Log logger = LogFactory.getLog(MessageUtils.class);
	
	
	/**
	 * 发送短信
	 * @param phone
	 * @param message
	 * @return
	 */
	@Deprecated
    public static boolean sendMessage(String phone, String message) {
        return sendMessage(phone, message, null);
    }

	/**
	 * 发送短信
	 * @param phone
	 * @param message
	 * @param signature
	 * @return
	 */
    @Deprecated
    public static boolean sendMessage(String phone, String message, String signature) {
        // Fills code with "" and lang with null; the text in message reaches the sender only on
        // the legacy path of the five-argument overload.
        return sendMessage(phone, "", message, signature, null);
    }
    
    public static int getSMSTimeOut() {
		// The default of 120 applies when the property is missing or not numeric; for example,
		// "300" gives 300.
		int timeout = 120;
		String configTimeout = System.getProperty("login.sms.timeout");
		if (configTimeout != null && kd.bos.util.StringUtils.isNumericString(configTimeout)) {
			timeout = Integer.parseInt(configTimeout);
		}
		return timeout;
	}
    
    public static int getSMSCodelength() {
		// Defaults to 6, and a numeric login.sms.code.length overrides it; for example, "4" gives
		// 4.
		int codeLength = 6;
		String configLength = System.getProperty("login.sms.code.length");
		if (configLength != null && kd.bos.util.StringUtils.isNumericString(configLength)) {
			codeLength = Integer.parseInt(configLength);
		}
		return codeLength;
	}
    
    /**
     * 获取短信内容
     * @param code
     * @return
     */
    public static String getSMSContent(String code) {
    	String returnValue=null;
    	String content = System.getProperty("login.sms.content");
    	if(org.apache.commons.lang.StringUtils.isNotEmpty(content)) {
    		// String.replace substitutes every <<smsCode>>; for example, "Code <<smsCode>>" with
    		// code 1234 gives "Code 1234".
    		returnValue=content.replace("<<smsCode>>", code);
    	}
    	// The localized default is used when no template is set or the substituted result is
    	// empty.
    	if(org.apache.commons.lang.StringUtils.isEmpty(returnValue)) {
			returnValue = String.format(ResManager.loadKDString("验证码：%s，来自手机短信登录，5分钟内有效。", "MessageUtils_1", BOS_LOGIN), code);
    	}
    	return returnValue;
    }
    /**
     * 获取签名
     * @return
     */
    public static String getSignature(Account currentCenter){
			return parseSmsConfig(SmsService.getSmsConfig(currentCenter));
    }
	
	/**
	 * 解析短信配置
	 * @param smsConfig
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static String parseSmsConfig(String smsConfig) {
		String signature=null;
		// A blank config returns null without parsing.
		if(org.apache.commons.lang.StringUtils.isBlank(smsConfig)) return signature;
		try{
			Map<String,Object> smsConfigMap=(Map<String,Object>)JSONObject.parseObject(smsConfig, Map.class);
			// The signature field is itself a JSON string mapping Lang enum names to text. A
			// missing field or language key throws inside the try and, after logging, yields null.
			String signatureMultiLang=smsConfigMap.get("signature").toString();
			Map<String,Object> signatureMap=(Map<String,Object>)JSONObject.parseObject(signatureMultiLang, Map.class);
			signature=signatureMap.get(LoginLangUtils.getLang().name()).toString();
		}catch (Exception e) {
			logger.error("ResetPasswordAction--parseSmsConfig error", e);
		}
		return signature;
	}
	

    public static boolean sendMessage(String phone, String code, String message, String signature, Lang lang) {

        SMSSender sender = null;
        String tenantId = RequestContext.get() != null ? RequestContext.get().getTenantId() : "";//公有云登录时此线程变量可能为空
        String senderString = SystemPropertyUtils.getProptyByTenant("login.sms.sender", tenantId);
        if(senderString!=null){
        	// The property holds a bean name; if no bean is found, sender stays null and the
        	// default sender is created below.
        	sender = (SMSSender)BeanUtils.getBean(senderString);
        }
        if(sender==null){
        	sender = new KDSMSSender();
        	//兼容旧版本
        	if(RequestContext.get()!=null && kd.bos.util.StringUtils.isNotEmpty(RequestContext.get().getTenantId()) && "false".equals(SystemPropertyUtils.getProptyByTenant("bos.svc.close.old.loginSms",RequestContext.get().getTenantId()))){
        		// The legacy path runs only when a tenant context exists and
        		// bos.svc.close.old.loginSms is exactly "false". It sends the full message text,
        		// with the signature only if non-empty, and ignores code and lang.
        		return org.apache.commons.lang.StringUtils.isNotEmpty(signature) ? sender.sendMessage(phone, message, signature) : sender.sendMessage(phone, message);
        	}
        }
        // On this path the sender receives the code, signature and language; the message argument
        // is not passed on.
        return sender.sendMessage(phone, code, signature, lang);
	}

}
