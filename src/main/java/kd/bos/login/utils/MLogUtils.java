/*
 * Writes login-related audit entries through the ILogService BOS service. addLog skips guest users
 * and user ID "0", builds a guest session when no session ID is given, localizes the module and
 * operation names, and hands an AppLogInfo from wrapLogInfo to MServiceUtils.invoke.
 * getForceLogoutDesc swaps in a tenant-configured description for forced-logout operations. The
 * current language is saved on entry and set back at the end, and exceptions are logged rather
 * than thrown.
 */
package kd.bos.login.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.session.SessionInfo;

public class MLogUtils {

	private static final String BOS_LOGIN = "bos-login";
	
	//公有云审计日志接口
	private static final String BIZ_APP_ID="83bfebc8000037ac";
	private static final String BIZ_OBJ_ID="bos_user";//脚本表单业务对象
	private static final Log logger = LogFactory.getLog(MLogUtils.class);
	
	/**
	 * 公有云审计日志，需要单独处理
	 * 
	 */
	public static void addLog(Account currentCenter, String userid , String orgid, String modulName, String operationName, String resourceLocationModule, String resourceLocationOperation, LoginClientEnum clientEnum, String ip, String sessionId, SessionInfo si) {
		Lang oldLangage = LoginLangUtils.getLang(); //保存当前语言，结束时恢复
		try {
			// Guest users produce no log at all; this check runs before the "0" test.
			if (!LoginUtils.isGuestUser(userid)) {
				if("0".equals(userid)){ //用户ID为0时不记录日志
					return;
				}
				//未传sessionId时生成访客session
				if(StringUtils.isEmpty(sessionId)) {
					// The guest session ID and its data both come from the account's tenant and
					// the language saved on entry, and they replace whatever si the caller passed.
					sessionId = LoginUtils.getGuestSessionId(currentCenter.getAccountId(), currentCenter.getTenantId(), oldLangage,ip);
					si = SessionUtils.getGuestSessionData(Instance.getClusterName(), currentCenter.getTenantId(), currentCenter.getAccountId(), oldLangage);
				}
				MServiceUtils.invoke("ILogService", "addLog", sessionId,clientEnum, si,
						wrapLogInfo(BIZ_APP_ID, //APPID
								BIZ_OBJ_ID,//业务对象ID
								ResManager.loadKDString(modulName, resourceLocationModule, BOS_LOGIN), //操作名称
						getForceLogoutDesc(ResManager.loadKDString(operationName, resourceLocationOperation, BOS_LOGIN)),//描述信息
						StringUtils.isNotBlank(orgid)?Long.parseLong(orgid):null,//主体ID
						StringUtils.isNotBlank(userid)?Long.parseLong(userid):null,//用户ID
						clientEnum, //客户端类型(PC　PHONE)
						ip, //ip地址
						currentCenter
						));
			} 
		} catch (Exception e) {
			logger.error("addLog异常", e);
		}
		// This runs after the catch as well, so the language is restored on a normal return and
		// after a logged exception, but not on the early return for user "0".
		LoginLangUtils.setLang(oldLangage); //恢复原语言
	}
	

	public static void addLog(Account currentCenter, String userid , String orgid, String modulName, String operationName, String resourceLocationModule, String resourceLocationOperation, LoginClientEnum clientEnum, String ip) {
		// Passes an empty session ID and a null session, so for a non-guest user other than "0"
		// the full overload builds a guest session before logging.
		addLog(currentCenter, userid , orgid, modulName, operationName, resourceLocationModule, resourceLocationOperation, clientEnum, ip, "", null);
	}
	
	
	 /* 构造记录日志对象
	 *
	 *
	 */
	private static AppLogInfo wrapLogInfo(String bizAppId,//APPID
			String bizObjId,//业务对象ID
			String opName,//操作名称
			String message,//描述信息
			Long orgId,//主体ID
			Long userId,//用户ID
			LoginClientEnum clientEnum, //客户端类型(PC　PHONE)
			String ip, //ip地址
			Account currentCenter) {
		// The language is read when the entry is built, after any guest session setup, and stored
		// by its enum name.
		Lang lang = LoginLangUtils.getLang();
		String clientType = "";
		if (null != clientEnum && StringUtils.isNotEmpty(clientEnum.name())) {
			// For example, PC becomes "pc", and a null enum leaves the client type empty.
			// Locale.ENGLISH keeps the lowercasing independent of the default locale.
			clientType = clientEnum.name().toLowerCase(Locale.ENGLISH);
		}
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(userId);
		logInfo.setOrgID(orgId);
		logInfo.setBizAppID(bizAppId);
		logInfo.setBizObjID(bizObjId);
		logInfo.setOpTime(new Date());
		logInfo.setClientType(clientType);
		logInfo.setClientIP(ip);
		logInfo.setOpName(opName);
		logInfo.setOpDescription(message);
		logInfo.setAccountId(currentCenter.getAccountId());
		logInfo.setTenantId(currentCenter.getTenantId());
		logInfo.setClientName(clientType);
		logInfo.setLogType(1);//日志类型--操作日志
		logInfo.setLanguage(lang.name());
		return logInfo;
	}
	//公有云下，日志个性化描述
	private static String getForceLogoutDesc(String operationName){
		String forceLogoutMessage=ResManager.loadKDString("踢出用户成功", "SessionUtils_3",BOS_LOGIN);
		String result="";
		// The tenant property is consulted only when the localized operation text contains the
		// localized forced-logout text, with both in the current language.
		if(StringUtils.isNotEmpty(operationName)&&operationName.contains(forceLogoutMessage)){
			if(RequestContext.get()!=null){
				result = SystemPropertyUtils.getProptyByTenant(
					"force_logout_log_operation_description", RequestContext.get().getTenantId());
			}else{ // 兼容微服务场景
				result = SystemPropertyUtils.getProptyByTenant(
						"force_logout_log_operation_description", null);
			}
		}
		// Falls back to the operation name when the property is unset or empty, or when the
		// operation is not a forced logout.
		if(StringUtils.isEmpty (result)){
			result=operationName;
		}
		return result;
	}
}
