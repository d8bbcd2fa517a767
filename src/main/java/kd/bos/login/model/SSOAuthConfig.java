/*
 * Plain holder of an app's sign-on config; ThirdAppService returns it with both fields null when
 * an id is blank.
 */
package kd.bos.login.model;

/**
 * 应用单点登录配置：集成模式（"0" 为多租户 CAS 方式）与插件类名
 */
public class SSOAuthConfig {

	private String integMode;
	private String ssoPlugin;

	public String getIntegMode() {
		return integMode;
	}

	public void setIntegMode(String integMode) {
		this.integMode = integMode;
	}

	public String getSsoPlugin() {
		return ssoPlugin;
	}

	public void setSsoPlugin(String ssoPlugin) {
		this.ssoPlugin = ssoPlugin;
	}
}
