/*
 * Invokes a named BOS service method after binding a request context built from the session string
 * and session info, so the call runs as that session; failures of the call are logged and
 * swallowed.
 */
package kd.bos.login.utils;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.session.SessionInfo;

public class MServiceUtils {
	private static final Log logger = LogFactory.getLog(MServiceUtils.class);
	/**
	 * 调用BOS服务
	 * @param serviceName
	 * @param method
	 * @param sessionString
	 * @param clientEnum
	 * @param si
	 * @param object
	 */
	public static void invoke(String serviceName,String method, String sessionString, LoginClientEnum clientEnum ,SessionInfo si,Object object){
		// This must come first, because the next line and the dispatched service both read
		// RequestContext.get() on the current thread.
		RequestContextCreator.createForOnlySesssion(sessionString,si, clientEnum.toString());//把租户信息和用户登录信息放入到内存
		logger.info(RequestContext.get().getAccountId());
		try {
			DispatchServiceHelper.invokeBOSService(serviceName, method, object);
		} catch (Throwable e) {
			// Catching Throwable means even errors never reach the caller, and the void return
			// gives the caller no success signal.
			logger.error(e);
		}
		
	}
}
