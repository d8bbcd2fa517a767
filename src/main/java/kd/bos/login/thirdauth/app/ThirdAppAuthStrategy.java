package kd.bos.login.thirdauth.app;

import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.login.model.AuthSignatureResult;
import kd.bos.login.model.ThirdAuthApp;

/**
 * @Description 三方认证
 */
public interface ThirdAppAuthStrategy {

	/**
	 * 获取授权相关信息
	 * @param currentCenter
	 * @param thirdAuthAppInfo
	 * @return
	 */
	default List<AuthSignatureResult> getAuthSignatureList(Account currentCenter, ThirdAuthApp thirdAuthAppInfo) {
		// Both defaults return null rather than an empty list, so a strategy that overrides
		// neither gives callers null.
		return null;
	}

	/**
	 * 获取js 签名相关信息
	 * @param currentCenter
	 * @param thirdAuthAppInfo
	 * @return
	 */
	default List<AuthSignatureResult> getJsSignatureList(Account currentCenter, ThirdAuthApp thirdAuthAppInfo) {
		return null;
	}


}
