/*
 * SSO error codes, each pairing a fixed code string with a localized message; match tells whether
 * an ErrorCode belongs to this set.
 */
package kd.bos.login.sso;

import kd.bos.exception.ErrorCode;
import kd.bos.login.emun.MultiLangEnmu;

/**
 * 单点登录错误代码
 */
public enum SSOErrorCode {	
	PARAM_ERROR("1001", new MultiLangEnmu("参数或配置错误", "SSOErrorCode_0", "bos-login")),
	AUTH_ERROR("1002", new MultiLangEnmu("验证错误", "SSOErrorCode_1", "bos-login"));
	
	private String code;
	private MultiLangEnmu desc = null;

	private SSOErrorCode(String code, MultiLangEnmu desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		// The description is loaded through the localization resource on each call, not cached.
		return desc.loadKDString();
	}

	/**
	 * Only the code string is compared, so any ErrorCode whose code is "1001" or "1002" matches,
	 * whatever its description.
	 */
	public static boolean match(ErrorCode errorCode) {
		for (SSOErrorCode ssoErrorCode : SSOErrorCode.values()) {
			if (ssoErrorCode.getCode().equals(errorCode.getCode())) {
				return true;
			}
		}
		return false;
	}

}
