package kd.bos.login.sso;

/**
 * 发起单点登录
 */
public interface ISSOLogin {

	/**
	 * Sends the browser to the sign-on server; a blank redirectUrl means the module's callback.
	 */
	void callSSOLogin(String redirectUrl);
}
