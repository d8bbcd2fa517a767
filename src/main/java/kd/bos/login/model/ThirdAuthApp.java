/*
 * Carries a third-party app's settings (mode, platform role, app and corp ids, secret, access URL)
 * to the login strategies. It has no logic and checks nothing, so every field is null until set.
 * mode and entryRole are strings and must be compared as text, such as "0" or "2", not as numbers.
 */
package kd.bos.login.model;

/**
 * A third-party app as the strategies see it: mode "0" is a Sky app, otherwise entryRole names the
 * platform (2 DingTalk, 3 WeChat Work, 6 FeiShu).
 */
public class ThirdAuthApp {
	private String mode;
	private String entryRole;
	private String lightAppId;
	private String secret;
	private String corpId;
	private String agentId;
	private String accessUrl;

	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getEntryRole() {
		return entryRole;
	}
	public void setEntryRole(String entryRole) {
		this.entryRole = entryRole;
	}
	public String getLightAppId() {
		return lightAppId;
	}
	public void setLightAppId(String lightAppId) {
		this.lightAppId = lightAppId;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getCorpId() {
		return corpId;
	}
	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
	public String getAgentId() {
		return agentId;
	}
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	public String getAccessUrl() {
		return accessUrl;
	}
	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}
}
