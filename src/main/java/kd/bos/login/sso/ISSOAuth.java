package kd.bos.login.sso;

/**
 * 单点登录认证：回调时建立会话，已有会话时复核
 */
public interface ISSOAuth {

	/**
	 * Checks an existing session against this request: RESET drops it, DONOTHING keeps it.
	 */
	SSOAuthResult retryAuth(String sessionId);

	/**
	 * Authenticates the third-party user and creates the session (SET).
	 */
	SSOAuthResult auth();
}
